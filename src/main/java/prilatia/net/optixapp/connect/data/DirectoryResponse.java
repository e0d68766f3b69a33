/*
 * Gson reply for the member directory, where the list sits at response.members next to the shared
 * status block.
 */
package prilatia.net.optixapp.connect.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.connect.directory.Member;

public final class DirectoryResponse extends APIResponse {

    @Expose
    @SerializedName("response")
    private final ResponseWrapper wrapper;

    public DirectoryResponse(@NonNull HttpStatus httpStatus, ResponseWrapper wrapper) {
        super(httpStatus);
        this.wrapper = wrapper;
    }

    public List<Member> getMembers() {
        // A missing "response" object gives an empty immutable list; a wrapper whose "members" key
        // is absent returns its field as Gson left it.
        return wrapper == null ? Collections.emptyList() : wrapper.members;
    }

    /**
     * Private, so outside code cannot name this type; Gson creates it through reflection from the
     * JSON.
     */
    private static final class ResponseWrapper {

        @Expose
        @SerializedName("members")
        private final List<Member> members;

        public ResponseWrapper(@NonNull List<Member> members) {
            this.members = members;
        }
    }

}
