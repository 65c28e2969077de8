/*
 * Interface with no methods; HasSettings.getSettings returns this type.
 */
package pl.welvero.imapmobile.common.config;

public interface SettingsInterface {
}
