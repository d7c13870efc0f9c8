/*
 * Builds the bottom navigation from the given route list, adding a fixed Sign out item after the
 * routes.
 */
package net.belrorio.nativeapp.ui

import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import net.belrorio.nativeapp.ui.state.AppUiState
import net.belrorio.nativeapp.ui.state.AppViewModel

/**
 * Navigation between the top-level routes, shown only while signed in; its last item signs out.
 */
@Composable
internal fun BelrorioBottomBar(
    currentDestination: NavDestination?,
    topLevelRoutes: List<RootRoute>,
    isAuthenticated: Boolean,
    @Suppress("UNUSED_PARAMETER") state: AppUiState,
    viewModel: AppViewModel,
    navController: NavHostController,
) {
    // Returns before emitting anything, so a signed-out screen gets no bar and no empty space for
    // one.
    if (!isAuthenticated) return
    NavigationBar {
        // An item is selected when the current destination's route string equals its own;
        // launchSingleTop stops repeated taps from stacking copies of the destination already on
        // top.
        topLevelRoutes.forEach { route ->
            NavigationBarItem(
                selected = currentDestination?.route == route.route,
                onClick = { navController.navigate(route.route) { launchSingleTop = true } },
                icon = {},
                label = { Text(route.label) },
            )
        }
        // Never shown as selected, and it calls signOut instead of navigating anywhere.
        NavigationBarItem(
            selected = false,
            onClick = { viewModel.signOut() },
            icon = {},
            label = { Text("Sign out") },
        )
    }
}
