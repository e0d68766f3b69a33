/*
 * Gson reply whose "response" key is a bare number, the unread chat message count, exposed through
 * getCount.
 */
package prilatia.net.optixapp.connect.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UnreadCountResponse extends APIResponse {

    @Expose
    @SerializedName("response")
    private final int count;

    public UnreadCountResponse(HttpStatus httpStatus, int count) {
        super(httpStatus);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
