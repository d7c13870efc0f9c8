/*
 * Immutable value holding a lobby's identifiers, the viewer's seat and host role, player counts,
 * permission flags and its player, invitation and friend lists.
 */
package net.belrorio.nativeapp.data

/**
 * The status is stored both raw and as a label, and reducedPlayerCount may be null.
 */
data class LobbySnapshot(
    val gameId: String,
    val gameCode: String,
    val modeLabel: String,
    val statusLabel: String,
    val status: String,
    val mySeat: Int,
    val isHost: Boolean,
    val currentPlayers: Int,
    val targetPlayers: Int,
    val canStartGame: Boolean,
    val canLeaveGame: Boolean,
    val canReducePlayerCount: Boolean,
    val reducedPlayerCount: Int?,
    val players: List<LobbyPlayer>,
    val invitations: List<LobbyInvitation>,
    val availableFriends: List<LobbyFriend>,
)
