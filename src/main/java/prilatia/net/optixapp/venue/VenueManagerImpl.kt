/*
 * Keeps the selected venue's organization ID, a network flag and a logo URI for each venue in
 * SharedPreferences, and works out the venue ID from the app kind. getVenueId is the core method:
 * isVenueSelected and both logo methods call it. The logo key therefore depends on the current ID,
 * so a logo saved before the ID changes can't be found afterwards.
 */
package prilatia.net.optixapp.venue

import android.content.SharedPreferences
import android.net.Uri

import prilatia.net.optixapp.utilities.setBoolean
import prilatia.net.optixapp.utilities.setInt
import prilatia.net.optixapp.utilities.setString

class VenueManagerImpl (private val prefs: SharedPreferences): VenueManager {

    private val SHOWCASE_ID = 11857
    private val NO_ID = Int.MIN_VALUE

    @Throws(IllegalStateException::class)
    override fun getVenueId(): Int {
        // A showcase app falls back to SHOWCASE_ID. A container app with no stored ID throws. A
        // network app, or any other app, falls back to 14368. NO_ID marks a missing key, so a
        // stored Int.MIN_VALUE counts as missing.
        val id = when {
            isOptixShowcase() -> prefs.getInt("optix_organization_id", NO_ID).takeUnless { it == NO_ID } ?: SHOWCASE_ID
            isOptixContainer() || isNetwork() -> prefs.getInt("optix_organization_id", NO_ID)
                .takeUnless { it == NO_ID }
                ?: if (isNetwork()) {
                    // fallback organization ID
                    14368
                } else {
                    throw IllegalStateException("No Optix organization ID found. App is not set up yet! You must set the ID first before using it.")
                }
            else -> 14368 // fallback organization ID
        }
        return id
    }

    override fun setVenueId(id: Int) {
        val editor = prefs.edit()
        editor.setInt("optix_organization_id" to id)
        editor.apply()
    }

    /**
     * Returns true when getVenueId returns a value and false when it throws.
     */
    override fun isVenueSelected(): Boolean {
        return try {
            getVenueId()
            true
        } catch (ex: IllegalStateException) {
            false
        }
    }

    override fun isOptixShowcase(): Boolean = "prilatia.net.optixapp.inventcoworking" == "prilatia.net.optixapp.demo"
    override fun isOptixContainer(): Boolean = "prilatia.net.optixapp.inventcoworking" == "prilatia.net.optixapp.optix"

    override fun setVenueLogoImageDirectoryUri(uri: Uri) {
        val editor = prefs.edit()
        editor.setString("optix_organization_logo_" + getVenueId() to uri.toString())
        editor.apply()
    }

    /**
     * A missing key and a venue ID that can't be resolved both give Uri.EMPTY, so callers never
     * see the exception.
     */
    override fun getVenueLogoImageDirectoryUri(): Uri {
        return try {
            val value = prefs.getString("optix_organization_logo_" + getVenueId(), null)

            if (value == null) {
                Uri.EMPTY
            } else {
                Uri.parse(value)
            }
        } catch (ex: IllegalStateException) {
            Uri.EMPTY
        }
    }

    override fun isNetwork(): Boolean {
        return prefs.getBoolean("is_network", false)
    }

    override fun setNetwork(isNetwork: Boolean) {
        val editor = prefs.edit()
        editor.setBoolean("is_network" to isNetwork)
        editor.apply()
    }
}
