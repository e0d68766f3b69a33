// Part of the LinkedIn sign-in stand-in (library not served): the body of an answered API request.
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {

    private final JSONObject responseData;

    public ApiResponse(JSONObject responseData) {
        this.responseData = responseData;
    }

    public JSONObject getResponseDataAsJson() {
        return responseData;
    }
}
