// Stand-in for the ArcGIS Runtime SDK's ArcGISRuntimeException, written for this project: only the
// members the app calls.
package com.esri.arcgisruntime;

public class ArcGISRuntimeException extends RuntimeException {

    public enum ErrorDomain {
        ARCGIS_RUNTIME, ARCGIS_SERVER, UNKNOWN
    }

    private final int errorCode;
    private final ErrorDomain errorDomain;
    private final String additionalMessage;

    public ArcGISRuntimeException(int errorCode, ErrorDomain errorDomain, String message, String additionalMessage, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorDomain = errorDomain;
        this.additionalMessage = additionalMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ErrorDomain getErrorDomain() {
        return errorDomain;
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }
}
