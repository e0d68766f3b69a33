// Part of the Facebook sign-in stand-in (library not served): why a login failed.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
