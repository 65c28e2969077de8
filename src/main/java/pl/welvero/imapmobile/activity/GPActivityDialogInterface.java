/*
 * Hooks a dialog activity supplies: its layout resource, an icon id and a default icon.
 */
package pl.welvero.imapmobile.activity;

import pl.welvero.imapmobile.common.Icon;

public interface GPActivityDialogInterface {
    int getContentView();

    String getIconId();

    Icon getDefaultIcon();

}
