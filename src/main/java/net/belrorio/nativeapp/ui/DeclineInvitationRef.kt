package net.belrorio.nativeapp.ui

import net.belrorio.nativeapp.ui.state.AppViewModel

/**
 * Callable object passing one invitation id on to the view model for declining.
 */
internal class DeclineInvitationRef(
    private val viewModel: AppViewModel,
) : (String) -> Unit {
    /**
     * The id is passed on unchanged, with no check made here.
     */
    override fun invoke(invitationId: String) {
        viewModel.declineInvitation(invitationId)
    }
}
