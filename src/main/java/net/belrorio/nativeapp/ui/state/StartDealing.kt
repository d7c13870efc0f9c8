/*
 * Hands the start of dealing to the repository, and returns its Result unchanged.
 */
package net.belrorio.nativeapp.ui.state

suspend fun AppViewModel.startDealing(gameId: String): Result<Unit> =
    repository.startDealing(gameId)
