/*
 * Uploads the stored push token to the server for the signed-in session, along with the device
 * name and app version. If the first upload fails, it retries once with refreshed tokens.
 */
package net.belrorio.nativeapp.push

import android.content.Context
import android.os.Build
import kotlinx.coroutines.flow.first
import net.belrorio.nativeapp.BuildConfig
import net.belrorio.nativeapp.data.remote.BelrorioApi
import net.belrorio.nativeapp.data.session.SessionStore

class NativePushRegistrar(
    private val context: Context,
    private val sessionStore: SessionStore,
    private val api: BelrorioApi
) {
    suspend fun syncCurrentToken() {
        val session = sessionStore.session.first()
        // Nothing is sent while signed out, and the stored token is left in place for a later
        // call.
        if (!session.signedIn) return

        val token = PushRegistrationStore.getToken(context) ?: return
        // A missing or blank token also ends the call quietly.
        if (token.isBlank()) return

        val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
        val appVersion = BuildConfig.VERSION_NAME

        val firstTry = runCatching {
            api.saveNativeToken(
                session.accessToken,
                token,
                appVersion,
                deviceName
            )
        }

        // Any exception from the first save counts as failure, not only an expired token.
        if (firstTry.isSuccess) return
        if (session.refreshToken.isBlank()) return

        // The access token may have expired: refresh the session and retry once.
        val refreshed = runCatching {
            api.refreshSession(session.refreshToken)
        }.getOrNull() ?: return

        // The new pair is saved before the retry, so later calls use it even if the retry fails.
        sessionStore.updateTokens(refreshed.token, refreshed.refreshToken)

        // The result is discarded, so the caller never learns whether registration succeeded.
        runCatching {
            api.saveNativeToken(
                refreshed.token,
                token,
                appVersion,
                deviceName
            )
        }
    }
}
