/*
 * Wraps AppViewModel.confirmArrangement as a (String) -> Unit callback, forwarding the game id
 * unchanged.
 */
package net.belrorio.nativeapp.ui

import net.belrorio.nativeapp.ui.state.AppViewModel

internal class ConfirmArrangementRef(
    private val viewModel: AppViewModel,
) : (String) -> Unit {
    override fun invoke(gameId: String) {
        viewModel.confirmArrangement(gameId)
    }
}
