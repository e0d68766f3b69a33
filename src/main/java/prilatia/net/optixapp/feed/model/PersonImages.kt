/*
 * The image URLs for one person, read from JSON and passed between screens as a Parcelable.
 */
package prilatia.net.optixapp.feed.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * hasImage is a plain Int, and each URL defaults to "" but may still hold null.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class PersonImages(
    @Expose
    @SerializedName("has_image")
    val hasImage: Int,
    @Expose
    @SerializedName("thumb")
    val thumb: String? = "",
    @Expose
    @SerializedName("circle")
    val circle: String? = "",
    @Expose
    @SerializedName("large")
    val large: String? = ""
) : Parcelable
