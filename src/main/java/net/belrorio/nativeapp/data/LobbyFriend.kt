/*
 * Friend a lobby host can pick from, with online and ready flags.
 */
package net.belrorio.nativeapp.data

data class LobbyFriend(
    val id: String,
    val name: String,
    val isOnline: Boolean,
    val readyToPlay: Boolean,
)
