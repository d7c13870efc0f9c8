/*
 * Wraps AppViewModel.reduceLobbyPlayerCount as a (String, Int) -> Unit callback passing game id
 * and count through unchanged.
 */
package net.belrorio.nativeapp.ui

import net.belrorio.nativeapp.ui.state.AppViewModel

internal class ReduceLobbyPlayerCountRef(
    private val viewModel: AppViewModel,
) : (String, Int) -> Unit {
    override fun invoke(
        gameId: String,
        playerCount: Int,
    ) {
        viewModel.reduceLobbyPlayerCount(gameId, playerCount)
    }
}
