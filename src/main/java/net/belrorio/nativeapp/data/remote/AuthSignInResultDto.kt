/*
 * Serializable sign-in result; each field defaults to null, so any may be absent.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AuthSignInResultDto(
    val tokens: AuthTokensDto? = null,
    val verifier: String? = null,
    val redirect: String? = null,
)
