/*
 * Gson model pairing a url with a title; both fields carry @Expose.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

class AlertWebview(@Expose val url: String, @Expose val title: String)
