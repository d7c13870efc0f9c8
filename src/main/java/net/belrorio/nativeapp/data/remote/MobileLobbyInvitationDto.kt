package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

/**
 * An invitation sent from the lobby; expiryMinutes goes through FlexibleIntSerializer.
 */
@Serializable
data class MobileLobbyInvitationDto(
    val id: String,
    val receiverId: String,
    val receiverName: String,
    val status: String,
    @Serializable(with = FlexibleIntSerializer::class) val expiryMinutes: Int,
)
