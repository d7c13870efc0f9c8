/*
 * Holds the screen state as one immutable value, which is changed by copying it with new fields.
 */
package net.belrorio.nativeapp.ui.state

import net.belrorio.nativeapp.data.GameSnapshot
import net.belrorio.nativeapp.data.InboxInvite
import net.belrorio.nativeapp.data.InboxNote
import net.belrorio.nativeapp.data.LobbySnapshot
import net.belrorio.nativeapp.data.NativeUser
import net.belrorio.nativeapp.data.SessionSnapshot

/**
 * Each field has a default, so AppUiState() means no user, empty lists, no lobby or game, no error
 * and every busy flag false.
 */
data class AppUiState(
    val session: SessionSnapshot = SessionSnapshot("", "", false, "", ""),
    val user: NativeUser? = null,
    val invites: List<InboxInvite> = emptyList(),
    val notes: List<InboxNote> = emptyList(),
    val lobby: LobbySnapshot? = null,
    val game: GameSnapshot? = null,
    val loading: Boolean = false,
    val loginInFlight: Boolean = false,
    val actionInFlight: Boolean = false,
    val errorMessage: String? = null
)
