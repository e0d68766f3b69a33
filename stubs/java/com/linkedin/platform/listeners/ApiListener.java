// Part of the LinkedIn sign-in stand-in (library not served): told how an API request ended.
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

public interface ApiListener {
    void onApiSuccess(ApiResponse apiResponse);

    void onApiError(LIApiError error);
}
