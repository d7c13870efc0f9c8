/*
 * Wraps AppViewModel.sendLobbyInvitation as a (String, String) -> Unit callback, forwarding game
 * id then new player id unchanged.
 */
package net.belrorio.nativeapp.ui

import net.belrorio.nativeapp.ui.state.AppViewModel

internal class SendLobbyInvitationRef(
    private val viewModel: AppViewModel,
) : (String, String) -> Unit {
    override fun invoke(
        gameId: String,
        newPlayerId: String,
    ) {
        viewModel.sendLobbyInvitation(gameId, newPlayerId)
    }
}
