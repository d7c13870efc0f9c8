/*
 * Outgoing lobby invitation with receiver, status text and expiryMinutes.
 */
package net.belrorio.nativeapp.data

data class LobbyInvitation(
    val id: String,
    val receiverId: String,
    val receiverName: String,
    val status: String,
    val expiryMinutes: Int,
)
