/*
 * Wraps AppViewModel.nextRound as a (String) -> Unit callback forwarding the game id.
 */
package net.belrorio.nativeapp.ui

import net.belrorio.nativeapp.ui.state.AppViewModel

internal class NextRoundRef(
    private val viewModel: AppViewModel,
) : (String) -> Unit {
    override fun invoke(gameId: String) {
        viewModel.nextRound(gameId)
    }
}
