/*
 * Wraps AppViewModel.cancelLobbyInvitation as a (String) -> Unit callback that forwards the
 * invitation id unchanged.
 */
package net.belrorio.nativeapp.ui

import net.belrorio.nativeapp.ui.state.AppViewModel

internal class CancelLobbyInvitationRef(
    private val viewModel: AppViewModel,
) : (String) -> Unit {
    override fun invoke(invitationId: String) {
        viewModel.cancelLobbyInvitation(invitationId)
    }
}
