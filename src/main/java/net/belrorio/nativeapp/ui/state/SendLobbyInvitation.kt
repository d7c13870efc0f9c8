/*
 * Asks the repository to send the invitation to receiverId, and passes its Result back.
 */
package net.belrorio.nativeapp.ui.state

suspend fun AppViewModel.sendLobbyInvitation(gameId: String, receiverId: String): Result<Unit> =
    repository.sendLobbyInvitation(gameId, receiverId)
