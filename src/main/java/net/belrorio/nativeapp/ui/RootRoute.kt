/*
 * Top-level screens, each pairing a navigation route with a display label.
 */
package net.belrorio.nativeapp.ui

internal enum class RootRoute(val route: String, val label: String) {
    Login("login", "Login"),
    Inbox("inbox", "Inbox"),
    Lobby("lobby", "Lobby"),
    Game("game", "Game")
}
