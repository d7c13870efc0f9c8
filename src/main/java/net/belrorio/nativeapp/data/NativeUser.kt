/*
 * Immutable user record holding identity, email, an integer rating and a readiness flag.
 */
package net.belrorio.nativeapp.data

data class NativeUser(
    val id: String,
    val displayName: String,
    val email: String,
    val rating: Int,
    val readyToPlay: Boolean,
)
