/*
 * Pending game invitation for the inbox, with expiry already formatted as text.
 */
package net.belrorio.nativeapp.data

data class InboxInvite(
    val id: String,
    val gameId: String,
    val senderName: String,
    val message: String,
    val expiresInLabel: String,
    val online: Boolean,
)
