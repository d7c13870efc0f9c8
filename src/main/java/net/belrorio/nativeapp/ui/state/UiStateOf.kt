package net.belrorio.nativeapp.ui.state

import net.belrorio.nativeapp.data.SessionSnapshot

// Replaces only the session snapshot; every other field of the current state is kept.
internal fun uiStateOf(
    snapshot: SessionSnapshot,
    current: AppUiState,
): AppUiState = current.copy(
    session = snapshot,
)
