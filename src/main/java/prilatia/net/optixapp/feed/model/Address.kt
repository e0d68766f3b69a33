/*
 * Parcelable postal address whose parcel code is generated by @Parcelize. @Expose marks every
 * field for Gson, and the lint suppression covers the CREATOR that the plugin generates.
 */
package prilatia.net.optixapp.feed.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Address (@Expose val streetAddress: String,
                    @Expose val addressLocality: String,
                    @Expose val addressRegion: String,
                    @Expose val addressCountry: String): Parcelable
