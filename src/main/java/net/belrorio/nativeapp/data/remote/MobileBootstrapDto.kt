package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

/**
 * Everything the signed-in screens load at once; user and activeLobby are null when absent and the
 * lists default to empty.
 */
@Serializable
data class MobileBootstrapDto(
    val authenticated: Boolean,
    val user: MobileUserDto? = null,
    val pendingInvites: List<MobileInviteDto> = emptyList(),
    val inboxNotes: List<MobileInboxNoteDto> = emptyList(),
    val activeLobby: MobileLobbyDto? = null,
)
