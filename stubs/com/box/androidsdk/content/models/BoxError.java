/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content.models;

import java.util.ArrayList;

public class BoxError {
    private final String code;
    private final String message;
    private final Integer status;
    private final ErrorContext contextInfo;

    public BoxError(String code, String message, Integer status, ArrayList<BoxEntity> conflicts) {
        this.code = code;
        this.message = message;
        this.status = status;
        this.contextInfo = new ErrorContext(conflicts);
    }

    public String getCode() {
        return code;
    }

    /** The OAuth error of a failed sign-in; the errors of this stand-in's requests carry none. */
    public String getError() {
        return null;
    }

    public String getMessage() {
        return message;
    }

    public Integer getStatus() {
        return status;
    }

    public ErrorContext getContextInfo() {
        return contextInfo;
    }

    public static class ErrorContext {
        private final ArrayList<BoxEntity> conflicts;

        ErrorContext(ArrayList<BoxEntity> conflicts) {
            this.conflicts = conflicts;
        }

        public ArrayList<BoxEntity> getConflicts() {
            return conflicts;
        }
    }
}
