/*
 * Gson envelope pairing a status with a typed response payload.
 */
package prilatia.net.optixapp.api

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RetrofitResponse<out T>(@Expose @SerializedName("status") val status: ResponseStatus, @Expose @SerializedName("response") val response: T) {

    data class ResponseStatus(@Expose val code: Int, @Expose val message: String) {
        /**
         * Only code 200 with message exactly "OK" counts; 201 fails.
         */
        val isSuccess: Boolean
            get() = code == 200 && "OK" == message
    }

}
