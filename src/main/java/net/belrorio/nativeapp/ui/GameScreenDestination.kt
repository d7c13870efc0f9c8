/*
 * Connects the game route to GameScreen by reading game, loading and in-flight flags from the
 * shared UI state and turning view-model operations into the screen's callbacks. Callbacks that
 * need a game id read the state when invoked rather than at composition, so the remembered lambdas
 * stay current.
 */
package net.belrorio.nativeapp.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import net.belrorio.nativeapp.ui.screens.GameScreen
import net.belrorio.nativeapp.ui.state.AppUiState
import net.belrorio.nativeapp.ui.state.AppViewModel

@Composable
internal fun GameScreenDestination(
    navController: NavHostController,
    uiState: State<AppUiState>,
    viewModel: AppViewModel,
    animatedContentScope: AnimatedContentScope,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry
) {
    val game = uiState.value.game
    val loading = uiState.value.loading
    val actionInFlight = uiState.value.actionInFlight
    // Remembered per navController so the screen gets a stable lambda, and launchSingleTop keeps a
    // lobby already on top from being stacked twice.
    val openLobby = remember(navController) {
        {
            navController.navigate(RootRoute.Lobby.route) {
                launchSingleTop = true
            }
            Unit
        }
    }
    val refresh = remember(uiState, viewModel) {
        {
            // Prefers the open game's id and falls back to the lobby's game id; with neither, a
            // general refresh runs instead.
            val gameId = uiState.value.game?.id ?: uiState.value.lobby?.gameId
            if (gameId == null) {
                viewModel.refresh()
            } else {
                viewModel.loadGame(gameId)
            }
            Unit
        }
    }
    val playCard = remember(uiState, viewModel) {
        action@{ cardId: String, action: String, targetCapture: String? ->
            val gameId = uiState.value.game?.id ?: return@action
            viewModel.playCard(gameId, cardId, action, targetCapture)
        }
    }
    // Board input is disabled while an earlier action is still pending.
    GameScreen(
        snapshot = game,
        loading = loading,
        boardEnabled = !actionInFlight,
        onBackToLobby = openLobby,
        onRefresh = refresh,
        onPlayCard = playCard,
        onStartGame = viewModel::startGame,
        onStopShuffle = viewModel::stopShuffle,
        onCutDeck = viewModel::cutDeck,
        onStartDealing = viewModel::startDealing,
        onAcknowledgeTurn = viewModel::acknowledgeTurn,
        onArrangePile = viewModel::arrangePile,
        onConfirmArrangement = remember(viewModel) { ConfirmArrangementRef(viewModel) },
        onDealMore = remember(viewModel) { DealMoreRef(viewModel) },
        onNextRound = remember(viewModel) { NextRoundRef(viewModel) },
        onRematch = viewModel::rematch
    )
}
