/*
 * Parses a response body as a JSON envelope with a "status" object holding code and message, plus
 * a "response" member. Each method reads the whole body through string(), which OkHttp allows only
 * once, so call just one method per instance.
 */
package prilatia.net.optixapp.api

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException

class PlainJsonResponseConverter(val response: ResponseBody) {

    @Throws(Exception::class)
    fun convert(): JSONObject {
        val jsonRoot = JSONObject(response.string())

        val jsonStatus = jsonRoot.getJSONObject("status")

        // Read before the status check, so "response" must be an object even on success.
        val responseObj = jsonRoot.getJSONObject("response")

        val statusCode = jsonStatus.getInt("code")

        // Any code outside 200..299, such as 404, throws with the status message and the
        // response's "message", or empty.
        if (statusCode < 200 || statusCode > 299)
            throw VolleyNetworkException(statusCode, jsonStatus.getString("message"), responseObj?.optString("message","") ?: "")

        return responseObj
    }

    @Throws(Exception::class)
    fun convertAsArray(): JSONArray {
        val jsonRoot = JSONObject(response.string())

        val jsonStatus = jsonRoot.getJSONObject("status")

        val statusCode = jsonStatus.getInt("code")

        if (statusCode < 200 || statusCode > 299) {
            // A non-object "response" raises JSONException here instead.
            val responseObj = jsonRoot.getJSONObject("response")
            throw VolleyNetworkException(statusCode, jsonStatus.getString("message"), responseObj?.optString("message", "") ?: "")
        }

        return jsonRoot.getJSONArray("response")
    }

    @Throws(Exception::class)
    fun convertAsBoolean(): Boolean {
        val jsonRoot = JSONObject(response.string())

        val jsonStatus = jsonRoot.getJSONObject("status")

        val statusCode = jsonStatus.getInt("code")

        if (statusCode < 200 || statusCode > 299) {
            val responseObj = jsonRoot.getJSONObject("response")
            throw VolleyNetworkException(statusCode, jsonStatus.getString("message"), responseObj?.optString("message", "") ?: "")
        }

        // Failure always throws, so false is never returned.
        return true
    }
}
