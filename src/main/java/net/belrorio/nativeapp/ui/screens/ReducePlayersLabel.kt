package net.belrorio.nativeapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import net.belrorio.nativeapp.data.LobbySnapshot

// Button content offering to shrink the table to the reduced player count.
internal fun ReducePlayersLabel(snapshot: LobbySnapshot): @Composable RowScope.() -> Unit = {
    Text("Reduce to " + snapshot.reducedPlayerCount + " players")
}
