/*
 * Player seated in a lobby; isHost defaults to false when omitted.
 */
package net.belrorio.nativeapp.data

data class LobbyPlayer(
    val id: String,
    val name: String,
    val seatLabel: String,
    val isHost: Boolean = false,
)
