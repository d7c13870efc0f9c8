package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

/**
 * The game that accepting an invitation joined.
 */
@Serializable
data class InvitationAcceptResultDto(
    val gameId: String,
)
