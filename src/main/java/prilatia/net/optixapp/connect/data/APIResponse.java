/*
 * Base for the JSON reply objects that Gson reads: each subclass adds its own payload field, and
 * this class keeps the status block they share, read from the "status" key as a code and message
 * pair.
 */
package prilatia.net.optixapp.connect.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class APIResponse {

    @Expose
    @SerializedName("status")
    private final HttpStatus httpStatus;

    public APIResponse(HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
    }

    public int getStatusCode() {
        return httpStatus.statusCode;
    }

    public String getStatusMessage() {
        return httpStatus.statusMessage;
    }

    /**
     * Success means a status block is present and its code is exactly 200, so any other code
     * counts as failure, other 2xx codes included.
     */
    protected boolean isSuccess() {
        return httpStatus != null && httpStatus.statusCode == 200;
    }

    public final static class HttpStatus {
        @Expose
        @SerializedName("code")
        private final int statusCode;

        @Expose
        @SerializedName("message")
        private final String statusMessage;

        public HttpStatus(int statusCode, String statusMessage) {
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
        }
    }
}
