/*
 * A Parcelable author record read from JSON, with a display name that cuts the surname to its
 * upper-case initial and a subtitle drawn from title or company.
 */
package prilatia.net.optixapp.feed.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.separate

@SuppressLint("ParcelCreator")
@Parcelize
data class Person(
    @Expose
    @SerializedName("user_id")
    val userId: Int,
    @Expose
    val memberId: Int?,
    @Expose
    @SerializedName("name")
    val firstName: String?,
    @Expose
    val surname: String?,
    @Expose
    val images: PersonImages,
    @Expose
    private val title: String?,
    @Expose
    val company: String?
) : Parcelable {

    /**
     * For example, a first name of "Ana" and a surname of "lopez" give "Ana" and "L", joined by
     * separate with a space, and a null first name becomes "".
     */
    fun getDisplayName(): String {
        return if (surname != null && surname.isNotEmpty()) {
            val formattedSurname = surname.substring(0,1).uppercase()
            arrayOf(firstName ?: "", formattedSurname).separate(" ") ?: ""
        } else {
            firstName ?: ""
        }
    }

    /**
     * When AppUtil.isNull passes both values, company overwrites title, and with neither the
     * subtitle stays empty.
     */
    fun getDisplaySubtitle(): String {
        var subtitle = ""
        if (!AppUtil.isNull(title)) {
            subtitle = title ?: ""
        }
        if (!AppUtil.isNull(company)) {
            subtitle = company ?: ""
        }
        return subtitle
    }

}
