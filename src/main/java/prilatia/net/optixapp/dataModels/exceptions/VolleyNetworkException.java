package prilatia.net.optixapp.dataModels.exceptions;

/**
 * A failed API call: the status code, the server's message and its detail (or raw response body),
 * as the API services hand them to their failure callbacks.
 */
public class VolleyNetworkException extends RuntimeException {

    public final int code;
    public final String message;
    public final String detail;

    public VolleyNetworkException(int code, String message, String detail) {
        super(message);
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public String getErrorMessage() {
        return message;
    }
}
