package pl.welvero.imapmobile.common.event;

/**
 *
 * Event służący do przekazania informacji że należy schować callout danej mapy
 *
 */

public class CalloutHideEvent {
}
