// Part of the LinkedIn sign-in stand-in (library not served): a failed API request.
package com.linkedin.platform.errors;

public class LIApiError {

    private final ApiErrorResponse apiErrorResponse;

    public LIApiError(String message) {
        apiErrorResponse = new ApiErrorResponse(message);
    }

    public ApiErrorResponse getApiErrorResponse() {
        return apiErrorResponse;
    }
}
