/*
 * Groups the loaded user, inbox invites and notes, and optional lobby and game snapshots into one
 * immutable value.
 */
package net.belrorio.nativeapp.ui.state

import net.belrorio.nativeapp.data.GameSnapshot
import net.belrorio.nativeapp.data.InboxInvite
import net.belrorio.nativeapp.data.InboxNote
import net.belrorio.nativeapp.data.LobbySnapshot
import net.belrorio.nativeapp.data.NativeUser

/**
 * The user is required here, unlike in AppUiState.
 */
internal data class AppLoadedData(
    val user: NativeUser,
    val invites: List<InboxInvite>,
    val notes: List<InboxNote>,
    val lobby: LobbySnapshot?,
    val game: GameSnapshot?
)
