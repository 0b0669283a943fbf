/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxError;

public class BoxException extends Exception {
    public enum ErrorType {
        NETWORK_ERROR, ITEM_NAME_IN_USE, NOT_FOUND, OTHER
    }

    private final BoxError error;
    private final ErrorType errorType;

    public BoxException(String message, Throwable cause) {
        this(message, cause, null, cause instanceof java.io.IOException ? ErrorType.NETWORK_ERROR : ErrorType.OTHER);
    }

    public BoxException(String message, BoxError error, ErrorType errorType) {
        this(message, null, error, errorType);
    }

    private BoxException(String message, Throwable cause, BoxError error, ErrorType errorType) {
        super(message, cause);
        this.error = error;
        this.errorType = errorType;
    }

    public BoxError getAsBoxError() {
        return error;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public static class RefreshFailure extends BoxException {
        public RefreshFailure(String message) {
            super(message, null);
        }
    }
}
