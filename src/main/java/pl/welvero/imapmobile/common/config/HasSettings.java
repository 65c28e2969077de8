/*
 * Pairs a settings getter with a boolean check that callers can use before calling getSettings.
 */
package pl.welvero.imapmobile.common.config;

public interface HasSettings {

    SettingsInterface getSettings();

    boolean hasSettings();

}
