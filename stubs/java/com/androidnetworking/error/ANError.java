package com.androidnetworking.error;

/**
 * Replacement for Fast Android Networking's request failure, not the real library. The error
 * code is the HTTP status (0 when no answer came), the body the server's answer.
 */
public class ANError extends Exception {

    private final int errorCode;
    private final String errorBody;

    public ANError(int errorCode, String errorBody, Throwable cause) {
        super("HTTP " + errorCode, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
