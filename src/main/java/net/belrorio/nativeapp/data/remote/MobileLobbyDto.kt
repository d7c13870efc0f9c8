/*
 * Holds one game lobby as kotlinx serialization data: codes, labels, status, the caller's seat and
 * host flag, player counts, allowed actions, and lists of players, invitations and friends.
 */
package net.belrorio.nativeapp.data.remote

import kotlinx.serialization.Serializable

/**
 * Fields without defaults must be present when decoding, while the three lists fall back to empty
 * and reducedPlayerCount to null.
 */
@Serializable
data class MobileLobbyDto(
    val gameId: String,
    val gameCode: String,
    val modeLabel: String,
    val statusLabel: String,
    val status: String,
    @Serializable(with = FlexibleIntSerializer::class)
    val mySeat: Int,
    val isHost: Boolean,
    @Serializable(with = FlexibleIntSerializer::class)
    val currentPlayers: Int,
    @Serializable(with = FlexibleIntSerializer::class)
    val targetPlayers: Int,
    val canStartGame: Boolean,
    val canLeaveGame: Boolean,
    val canReducePlayerCount: Boolean,
    @Serializable(with = FlexibleNullableIntSerializer::class)
    val reducedPlayerCount: Int? = null,
    val players: List<MobileLobbyPlayerDto> = emptyList(),
    val invitations: List<MobileLobbyInvitationDto> = emptyList(),
    val availableFriends: List<MobileLobbyFriendDto> = emptyList(),
)
