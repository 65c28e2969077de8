package pl.welvero.imapmobile.view;

/**
 * Implemented by the activity that hosts the wizard; told when the wizard closes.
 */
public interface CloseWizardInterface {

    /**
     * @param centerOnCallout true when the map should centre on the reported position
     */
    void onCloseWizard(boolean centerOnCallout);
}
