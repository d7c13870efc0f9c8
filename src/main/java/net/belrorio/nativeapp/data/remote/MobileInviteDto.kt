/*
 * Decodes one invite with kotlinx.serialization. No field has a default value, so every field must
 * be present, and expiresInSeconds is read through FlexibleIntSerializer.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MobileInviteDto(
    val id: String,
    val gameId: String,
    val senderName: String,
    val message: String,
    @Serializable(with = FlexibleIntSerializer::class) val expiresInSeconds: Int,
    val online: Boolean,
)
