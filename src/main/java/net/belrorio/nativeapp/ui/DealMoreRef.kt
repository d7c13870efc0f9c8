/*
 * Wraps AppViewModel.dealMore as a (String) -> Unit callback forwarding the game id.
 */
package net.belrorio.nativeapp.ui

import net.belrorio.nativeapp.ui.state.AppViewModel

internal class DealMoreRef(
    private val viewModel: AppViewModel,
) : (String) -> Unit {
    override fun invoke(gameId: String) {
        viewModel.dealMore(gameId)
    }
}
