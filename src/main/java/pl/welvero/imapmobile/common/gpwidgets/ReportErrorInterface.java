package pl.welvero.imapmobile.common.gpwidgets;

/**
 * Empty marker interface; it declares no methods, so implementing it adds nothing to call.
 */
public interface ReportErrorInterface {
}
