/*
 * Keeps the latest push token in app-private shared preferences so the registrar can read it
 * later.
 */
package net.belrorio.nativeapp.push

import android.content.Context
import android.content.SharedPreferences

object PushRegistrationStore {
    private const val PREFS_NAME = "belrorio_native_push"
    private const val KEY_FCM_TOKEN = "fcm_token"

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun saveToken(context: Context, token: String) {
        // Any earlier token is overwritten, and apply writes asynchronously.
        prefs(context).edit().putString(KEY_FCM_TOKEN, token).apply()
    }

    fun getToken(context: Context): String? {
        // Returns null when no token was ever saved.
        return prefs(context).getString(KEY_FCM_TOKEN, null)
    }
}
