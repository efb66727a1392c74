// Replacement for the Cling UPnP library (org.fourthline.cling): a failed action, with the UPnP error
// code from the SOAP fault, the HTTP status, or -1 when the device could not be reached.
package org.fourthline.cling.model.action;

public class ActionException extends Exception {

    private final int errorCode;

    public ActionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
