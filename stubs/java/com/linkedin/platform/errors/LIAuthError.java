// Part of the LinkedIn sign-in stand-in (library not served): why a sign-in failed.
package com.linkedin.platform.errors;

public class LIAuthError {

    private final String message;

    public LIAuthError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
