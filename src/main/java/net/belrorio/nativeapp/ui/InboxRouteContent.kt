/*
 * Renders the inbox route by reading fields of the shared AppUiState and handing them, with action
 * callbacks, to InboxScreen. Reading uiState.value inside the composable makes any state change
 * recompose the screen. Each callback is created inside remember, keyed on the objects it
 * captures, so recompositions reuse the same lambda or Ref instance until the view model or nav
 * controller changes. Simple forwards use the Ref classes, while actions that also navigate are
 * inline lambdas.
 */
package net.belrorio.nativeapp.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import net.belrorio.nativeapp.ui.screens.InboxScreen
import net.belrorio.nativeapp.ui.state.AppUiState
import net.belrorio.nativeapp.ui.state.AppViewModel

internal class InboxRouteContent(
    private val navController: NavHostController,
    private val viewModel: AppViewModel,
    private val uiState: State<AppUiState>,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        InboxScreen(
            user = uiState.value.user,
            invites = uiState.value.invites,
            notes = uiState.value.notes,
            loading = uiState.value.loading,
            actionInFlight = uiState.value.actionInFlight,
            onOpenLobby = remember(navController) {
                { navController.navigate(RootRoute.Lobby.route) { launchSingleTop = true } }
            },
            onAccept = remember(viewModel, navController) {
                {
                        invitationId ->
                    viewModel.acceptInvitation(invitationId) {
                        // Navigation to the game is handed to acceptInvitation as a callback
                        // rather than done right after the call, so when it happens is up to the
                        // view model; launchSingleTop keeps an existing top game entry from being
                        // duplicated.
                        navController.navigate(RootRoute.Game.route) { launchSingleTop = true }
                    }
                }
            },
            onDecline = remember(viewModel) {
                DeclineInvitationRef(viewModel)
            },
            onRefresh = remember(viewModel) {
                RefreshRef(viewModel)
            },
            onDismiss = remember(viewModel) {
                InboxDismissRef(viewModel)
            },
        )
    }
}
