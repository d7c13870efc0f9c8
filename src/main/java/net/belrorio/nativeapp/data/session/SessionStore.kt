/*
 * Keeps the user's session in a preferences DataStore reached through context.sessionDataStore and
 * exposes it as a Flow of SessionSnapshot. Each writer edits only its own keys, so profile, token
 * and verifier updates leave the other stored fields unchanged. Collectors of session get a new
 * snapshot built by mapSession when the stored preferences change. The OAuth verifier is not part
 * of the snapshot: it is saved separately, then read once and cleared by consumeOauthVerifier.
 */
package net.belrorio.nativeapp.data.session

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import net.belrorio.nativeapp.data.SessionSnapshot
import java.io.IOException

class SessionStore(
    private val context: Context,
) {
    private object Keys {
        val email = stringPreferencesKey("email")
        val displayName = stringPreferencesKey("display_name")
        val signedIn = booleanPreferencesKey("signed_in")
        val accessToken = stringPreferencesKey("access_token")
        val refreshToken = stringPreferencesKey("refresh_token")
        val oauthVerifier = stringPreferencesKey("oauth_verifier")
    }

    /**
     * An IOException on read is replaced by empty preferences, so collectors get a signed-out
     * snapshot with blank fields instead of an error. Any other exception is rethrown and ends the
     * flow.
     */
    val session: Flow<SessionSnapshot> = context.sessionDataStore.data
        .catch { throwable ->
            if (throwable is IOException) {
                emit(emptyPreferences())
            } else {
                throw throwable
            }
        }
        .map { prefs -> mapSession(prefs) }

    suspend fun saveSignedIn(
        email: String,
        displayName: String,
        accessToken: String,
        refreshToken: String,
    ) {
        // signedIn is set to true whatever the tokens are, even if one of them is blank.
        context.sessionDataStore.edit { prefs ->
            prefs[Keys.email] = email
            prefs[Keys.displayName] = displayName
            prefs[Keys.signedIn] = true
            prefs[Keys.accessToken] = accessToken
            prefs[Keys.refreshToken] = refreshToken
        }
    }

    suspend fun updateProfile(
        email: String,
        displayName: String,
    ) {
        // Tokens and signedIn are left as they were.
        context.sessionDataStore.edit { prefs ->
            prefs[Keys.email] = email
            prefs[Keys.displayName] = displayName
        }
    }

    suspend fun updateTokens(
        accessToken: String,
        refreshToken: String,
    ) {
        context.sessionDataStore.edit { prefs ->
            prefs[Keys.accessToken] = accessToken
            prefs[Keys.refreshToken] = refreshToken
            // signedIn follows the tokens: access "abc" with refresh "" stores false, and it is
            // true only when both are non-blank.
            prefs[Keys.signedIn] = accessToken.isNotBlank() && refreshToken.isNotBlank()
        }
    }

    suspend fun saveOauthVerifier(verifier: String) {
        context.sessionDataStore.edit { prefs ->
            prefs[Keys.oauthVerifier] = verifier
        }
    }

    /**
     * Returns null when the verifier is absent or blank. The stored value is then set to ""
     * whether or not one was found, so a second call returns null.
     */
    suspend fun consumeOauthVerifier(): String? {
        val verifier =
            context.sessionDataStore.data
                .map { prefs -> prefs[Keys.oauthVerifier] }
                .firstOrNull()
                ?.takeIf { it.isNotBlank() }
        context.sessionDataStore.edit { prefs ->
            prefs[Keys.oauthVerifier] = ""
        }
        return verifier
    }

    /**
     * email and displayName are not touched, so only the sign-in state and tokens are cleared.
     */
    suspend fun markSignedOut() {
        context.sessionDataStore.edit { prefs ->
            prefs[Keys.signedIn] = false
            prefs[Keys.accessToken] = ""
            prefs[Keys.refreshToken] = ""
        }
    }

    /**
     * Missing keys map to empty strings and false, the same values markSignedOut writes.
     */
    private fun mapSession(prefs: Preferences): SessionSnapshot =
        SessionSnapshot(
            email = prefs[Keys.email].orEmpty(),
            displayName = prefs[Keys.displayName].orEmpty(),
            signedIn = prefs[Keys.signedIn] ?: false,
            accessToken = prefs[Keys.accessToken].orEmpty(),
            refreshToken = prefs[Keys.refreshToken].orEmpty(),
        )
}
