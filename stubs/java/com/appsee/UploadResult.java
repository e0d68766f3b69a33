// Stand-in for the Appsee SDK's UploadResult: how uploading a file went, with the server's answer.
package com.appsee;

import org.json.JSONObject;

class UploadResult {
    private UploadStatus status;
    private final JSONObject response;

    UploadResult(UploadStatus status, JSONObject response) {
        this.status = status;
        this.response = response;
    }

    UploadStatus getStatus() {
        return status;
    }

    void setStatus(UploadStatus value) {
        status = value;
    }

    JSONObject getResponse() {
        return response;
    }
}
