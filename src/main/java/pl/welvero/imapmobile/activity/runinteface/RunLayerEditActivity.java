/*
 * Marker contract for a screen that starts layer editing; it adds nothing to
 * OptionsPanelInterface.
 */
package pl.welvero.imapmobile.activity.runinteface;

public interface RunLayerEditActivity  extends OptionsPanelInterface {

}
