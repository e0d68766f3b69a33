// Part of the LinkedIn sign-in stand-in (library not served): the message of a failed API request.
package com.linkedin.platform.errors;

public class ApiErrorResponse {

    private final String message;

    public ApiErrorResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
