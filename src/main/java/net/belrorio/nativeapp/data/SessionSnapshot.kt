/*
 * Immutable session state holding email, display name, a sign-in flag, and access and refresh
 * tokens.
 */
package net.belrorio.nativeapp.data

data class SessionSnapshot(
    val email: String,
    val displayName: String,
    val signedIn: Boolean,
    val accessToken: String,
    val refreshToken: String,
)
