/*
 * Reads the signed-in user's session from SharedPreferences keys prefixed "auth_", either
 * rebuilding a User or returning single values; of those keys only the member id is written here.
 */
package prilatia.net.optixapp.user

import android.content.SharedPreferences
import prilatia.net.optixapp.dataModels.User

class AuthManager(private val prefs: SharedPreferences) {

    fun authUser(): User? {
        var authUser: User? = null
        val userId = prefs.getInt("auth_userId", -1)
        val accessToken = prefs.getString("auth_accessToken", null)

        // A session needs both a positive id and a stored token, so an id of 0 or the -1 default
        // yields null even when a token exists.
        if (userId > 0 && accessToken != null) {
            authUser = User(userId)
            authUser.firstname = prefs.getString("auth_firstname", "")
            authUser.lastname = prefs.getString("auth_lastname", "")
            authUser.email = prefs.getString("auth_email", "")
            authUser.typeId = prefs.getString("auth_typeId", "")
            authUser.title = prefs.getString("auth_title", "")
            authUser.city = prefs.getString("auth_city", "")
            authUser.imagePath = prefs.getString("auth_imagePath", "")
            authUser.imageLgPath = prefs.getString("auth_imageLgPath", "")
            authUser.imageXLgPath = prefs.getString("auth_imageXLgPath", "")
            authUser.phone = prefs.getString("auth_phone", "")
            authUser.company = prefs.getString("auth_company", "")
            // Missing numeric fields fall back to -1 and missing text fields to an empty string.
            authUser.memberId = prefs.getInt("auth_memberId", -1)
            authUser.memberAnonymity = prefs.getBoolean("auth_anonymity", false)
            authUser.status = prefs.getInt("auth_status", -1)
        }
        return authUser
    }

    /**
     * True exactly when authUser() returns a User, so the same id-and-token rule applies.
     */
    fun isLoggedIn(): Boolean {
        return authUser() != null
    }

    fun accessToken(): String {
        return prefs.getString("auth_accessToken", "")
    }

    fun userId(): Int {
        return prefs.getInt("auth_userId", -1)
    }

    fun memberId(): Int {
        return prefs.getInt("auth_memberId", -1)
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * memberId() sees the new value right away.
     */
    fun setMemberId(memberId: Int) {
        prefs.edit()
                .putInt("auth_memberId", memberId)
                .apply()
    }

}
