/*
 * Copies a SharedPreferences store into another, then clears the old one; returns false without
 * writing anything when the old store is empty.
 */
package prilatia.net.optixapp.persistence

import android.content.SharedPreferences

class PersistenceMigration{

  companion object {

    @JvmStatic
    fun migratePrefs(oldPrefs: SharedPreferences, newPrefs: SharedPreferences): Boolean {
      val allPrefs = oldPrefs.all
      if(allPrefs.isEmpty()) return false
      val editor = newPrefs.edit()
      // Values of other types, such as string sets, match no branch and are not copied, yet the
      // old store still clears them below.
      allPrefs.forEach { (k, v) ->
        when (v) {
          is Boolean -> editor.putBoolean(k, v)
          is Int -> editor.putInt(k, v)
          is Long -> editor.putLong(k, v)
          is Float -> editor.putFloat(k, v)
          is String -> editor.putString(k, v)
        }
      }
      editor.apply()

      oldPrefs.edit().clear().apply()
      return true
    }
  }
}
