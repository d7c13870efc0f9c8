package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

/**
 * A friend who can be invited to the lobby.
 */
@Serializable
data class MobileLobbyFriendDto(
    val id: String,
    val name: String,
    val isOnline: Boolean,
    val readyToPlay: Boolean,
)
