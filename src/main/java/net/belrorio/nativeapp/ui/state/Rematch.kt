/*
 * Suspends while the repository handles the rematch for gameId, and returns the repository's
 * Result.
 */
package net.belrorio.nativeapp.ui.state

suspend fun AppViewModel.rematch(gameId: String): Result<Unit> =
    repository.rematch(gameId)
