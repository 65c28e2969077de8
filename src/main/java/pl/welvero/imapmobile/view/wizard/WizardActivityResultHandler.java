/*
 * Callback with the same signature as Activity.onActivityResult, for forwarding results.
 */
package pl.welvero.imapmobile.view.wizard;

import android.content.Intent;

public interface WizardActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
