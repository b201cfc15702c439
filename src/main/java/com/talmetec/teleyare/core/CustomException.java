package com.talmetec.teleyare.core;

/**
 * Failure reported by the app's own web-service code (e.g. "RESPONSE_IS_NULL",
 * "NETWORK_IS_DISCONNECT"), passed to the listeners' onFail.
 */
public class CustomException extends Exception {

    public CustomException(String message) {
        super(message);
    }
}
