/*
 * Renders the lobby route: reads user, lobby snapshot and loading flags from the shared AppUiState
 * and passes them to LobbyScreen with action callbacks. Callbacks are remembered against the
 * objects they capture so they stay stable across recompositions. Pure view-model forwards use the
 * Ref classes; actions that also change route are inline lambdas that call the view model first
 * and then navigate.
 */
package net.belrorio.nativeapp.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import net.belrorio.nativeapp.ui.screens.LobbyScreen
import net.belrorio.nativeapp.ui.state.AppUiState
import net.belrorio.nativeapp.ui.state.AppViewModel

internal class LobbyRouteContent(
    private val navController: NavHostController,
    private val viewModel: AppViewModel,
    private val uiState: State<AppUiState>,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        LobbyScreen(
            user = uiState.value.user,
            snapshot = uiState.value.lobby,
            loading = uiState.value.loading,
            actionInFlight = uiState.value.actionInFlight,
            onBackToInbox = remember(navController) {
                { navController.navigate(RootRoute.Inbox.route) { launchSingleTop = true } }
            },
            onOpenGame = remember(viewModel, navController) {
                {
                        gameId ->
                    viewModel.loadGame(gameId)
                    // Unlike accepting an invite in the inbox, navigation here does not wait on a
                    // completion callback; it follows the loadGame call directly.
                    navController.navigate(RootRoute.Game.route) { launchSingleTop = true }
                }
            },
            onStartGame = remember(viewModel, navController) {
                {
                        gameId ->
                    viewModel.startGame(gameId)
                    // Same order as opening a game: start it, then switch to the game route, with
                    // launchSingleTop so a repeat tap pushes no second copy.
                    navController.navigate(RootRoute.Game.route) { launchSingleTop = true }
                }
            },
            onLeaveGame = remember(viewModel, navController) {
                {
                        gameId ->
                    viewModel.leaveLobby(gameId)
                    // No popUpTo is given, so the lobby entry stays on the back stack beneath the
                    // inbox.
                    navController.navigate(RootRoute.Inbox.route) { launchSingleTop = true }
                }
            },
            onReducePlayerCount = remember(viewModel) {
                ReduceLobbyPlayerCountRef(viewModel)
            },
            onSendInvitation = remember(viewModel) {
                SendLobbyInvitationRef(viewModel)
            },
            onCancelInvitation = remember(viewModel) {
                CancelLobbyInvitationRef(viewModel)
            },
            onRefresh = remember(viewModel) {
                RefreshRef(viewModel)
            },
        )
    }
}
