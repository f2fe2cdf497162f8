package prefs

import com.orhanobut.hawk.Hawk

/**
 * The app's settings, kept in Hawk, where MockLocationService reads them too.
 */
object PreferencesHelper {
    fun putFloat(key: String, value: Float) {
        Hawk.put(key, value)
    }

    fun <T> get(key: String, defaultValue: T): T = Hawk.get(key, defaultValue)
}
