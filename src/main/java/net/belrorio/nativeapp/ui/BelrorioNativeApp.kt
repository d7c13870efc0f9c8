/*
 * Builds the app's root screen around one shared view model. It switches between the login route
 * and the signed-in routes as the session changes, and shows each error message once as a
 * snackbar. It syncs the push token after sign-in and passes incoming auth callback codes to the
 * view model. While signed in, it polls to refresh the data of the current screen. Every
 * destination gets the same view model and the same state holder, so they all read one source of
 * UI state.
 */
package net.belrorio.nativeapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import net.belrorio.nativeapp.data.AppContainer
import net.belrorio.nativeapp.ui.state.AppViewModel

@Composable
fun BelrorioNativeApp(
    appContainer: AppContainer,
    authCallbackCodes: Flow<String>,
    onOpenExternalUrl: (String) -> Unit
) {
    val navController = rememberNavController()
    // The factory is only used when no view model exists yet for this owner, so recomposition
    // keeps the same instance and its state.
    val viewModel: AppViewModel = viewModel(factory = AppViewModel.factory(appContainer.repository))
    // The State object is kept as well as the delegate, so route content can read the latest value
    // itself instead of receiving a snapshot.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state by uiState
    val snackbarHostState = remember { SnackbarHostState() }
    val currentDestination = navController.currentBackStackEntryAsState().value?.destination
    val topLevelRoutes = listOf(RootRoute.Inbox, RootRoute.Lobby, RootRoute.Game)
    val isAuthenticated = state.session.signedIn

    // This runs on first composition and on each sign-in change. Signing in while on Login
    // replaces Login with Inbox, so Back cannot return to it. Signing out clears the back stack
    // through the start destination, leaving only Login.
    LaunchedEffect(isAuthenticated) {
        val route = navController.currentBackStackEntry?.destination?.route
        if (isAuthenticated && route == RootRoute.Login.route) {
            navController.navigate(RootRoute.Inbox.route) {
                popUpTo(RootRoute.Login.route) {
                    inclusive = true
                }
            }
        } else if (!isAuthenticated && route != RootRoute.Login.route) {
            navController.navigate(RootRoute.Login.route) {
                popUpTo(navController.graph.findStartDestination().id) {
                    inclusive = true
                }
            }
        }
    }

    // showSnackbar suspends until the snackbar is dismissed or times out, and only then is the
    // error cleared. Because the key passes through null, the same text raised again later is
    // still shown.
    LaunchedEffect(state.errorMessage) {
        val message = state.errorMessage ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        viewModel.clearError()
    }

    LaunchedEffect(isAuthenticated) {
        if (isAuthenticated) {
            appContainer.nativePushRegistrar.syncCurrentToken()
        }
    }

    // Collection lasts as long as this flow instance stays in the composition.
    LaunchedEffect(authCallbackCodes) {
        authCallbackCodes.collect(AuthCallbackCollector(viewModel))
    }

    // While signed in, refresh the data of the current screen every 5 seconds.
    LaunchedEffect(
        isAuthenticated,
        currentDestination?.route,
        state.game?.id,
        state.lobby?.gameId
    ) {
        // Any change to a key cancels and restarts this loop. For example, opening Game or
        // switching games waits another 5 seconds before the first reload.
        if (!isAuthenticated) return@LaunchedEffect
        delay(5_000)
        while (true) {
            // Other routes, such as Login, do nothing on a tick, but the loop keeps running.
            when (currentDestination?.route) {
                RootRoute.Inbox.route,
                RootRoute.Lobby.route -> viewModel.refresh()

                RootRoute.Game.route -> {
                    // The open game's id wins over the lobby's game id. With neither one, a
                    // general refresh runs instead.
                    val gameId = state.game?.id ?: state.lobby?.gameId
                    if (gameId == null) {
                        viewModel.refresh()
                    } else {
                        viewModel.loadGame(gameId)
                    }
                }
            }
            delay(5_000)
        }
    }

    Scaffold(
        containerColor = Color.Transparent,
        // A transparent container implies no content colour, which left screen text black on the dark felt.
        contentColor = MaterialTheme.colorScheme.onBackground,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            BelrorioBottomBar(
                currentDestination = currentDestination,
                topLevelRoutes = topLevelRoutes,
                isAuthenticated = isAuthenticated,
                state = state,
                viewModel = viewModel,
                navController = navController
            )
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = if (isAuthenticated) {
                RootRoute.Inbox.route
            } else {
                RootRoute.Login.route
            },
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFF07110B),
                            Color(0xFF0D1E14),
                            Color(0xFF153222)
                        )
                    )
                )
                .padding(innerPadding)
        ) {
            composable(RootRoute.Login.route) {
                LoginScreen(
                    state = state,
                    viewModel = viewModel,
                    onOpenExternalUrl = onOpenExternalUrl
                )
            }
            // The route content gets the State holder, not a snapshot, so it recomposes as the
            // state changes.
            composable(RootRoute.Inbox.route) { entry ->
                with(InboxRouteContent(navController, viewModel, uiState)) { Content(entry) }
            }
            composable(RootRoute.Lobby.route) { entry ->
                with(LobbyRouteContent(navController, viewModel, uiState)) { Content(entry) }
            }
            composable(RootRoute.Game.route) { entry ->
                GameScreenDestination(navController, uiState, viewModel, this, entry)
            }
        }
    }
}
