/*
 * Hands stopping the shuffle to the repository, and passes its Result straight through.
 */
package net.belrorio.nativeapp.ui.state

suspend fun AppViewModel.stopShuffle(gameId: String): Result<Unit> =
    repository.stopShuffle(gameId)
