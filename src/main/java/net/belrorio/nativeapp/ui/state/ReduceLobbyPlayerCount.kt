/*
 * Passes the new player count to the repository without checking it, and returns the repository's
 * Result.
 */
package net.belrorio.nativeapp.ui.state

suspend fun AppViewModel.reduceLobbyPlayerCount(gameId: String, newPlayerCount: Int): Result<Unit> =
    repository.changePlayerCount(gameId, newPlayerCount)
