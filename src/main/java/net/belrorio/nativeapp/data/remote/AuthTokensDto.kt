/*
 * Serializable token pair; decoding fails if either field is missing, since neither has a default.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokensDto(
    val token: String,
    val refreshToken: String,
)
