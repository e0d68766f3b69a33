/*
 * Declares the Retrofit call that fetches proximity attachments for all devices as one RxJava
 * Single.
 */
package com.estimote.cloud_plugin.proximity.rest

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment

import io.reactivex.Single

import retrofit2.http.GET

internal interface ProximityCloudRestApi {

    @GET("v2/devices/")
    fun getProximityAttachmentsForAllDevices(): Single<List<ProximityAttachment>>
}
