/*
 * Unchecked base exception for the SDK, so callers are not forced to declare or catch it.
 */
package com.estimote.coresdk.common.exception;

public class EstimoteException extends RuntimeException {

    public EstimoteException() {
    }

    public EstimoteException(String message) {
        super(message);
    }

    public EstimoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
