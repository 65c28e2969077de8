package pl.welvero.imapmobile.common.event;

/**
 * Event wysyłany gdy widoczność warstw jest zmieniona w jakikolwiek sposób
 *
 */

public class LayersVisibilityChanged {

}
