/*
 * Suspends on the repository's start-game call, and returns that Result unchanged.
 */
package net.belrorio.nativeapp.ui.state

suspend fun AppViewModel.startGame(gameId: String): Result<Unit> =
    repository.startGame(gameId)
