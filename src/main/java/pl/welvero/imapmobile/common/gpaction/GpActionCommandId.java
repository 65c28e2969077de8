/*
 * Action command ids; GpActionFactory builds a command for each of them except acFinishSketch,
 * acDeleteSketch, acAddFeature and acShowToolbar.
 */
package pl.welvero.imapmobile.common.gpaction;

public enum GpActionCommandId {

    acCloseOpenFire, acSharePosition, acFinishSketch,
    acDeleteSketch, acAddFeature, acShowToolbar, acNavigate,
    acTracking, acFullIdentify,
    acEmergency,
    acSettings,
    acWizard,//kreator mapy
    acQuery,
    acShowImage,
    acOpenURL,
    acAR, acSwitchConfig,
    acSetInConfig,
    acCloseOpenFireLogin  //acLogin
}
