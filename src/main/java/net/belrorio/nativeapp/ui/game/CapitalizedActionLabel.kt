/*
 * Shows an action name in a row with its first character uppercased, so "stack" becomes "Stack".
 */
package net.belrorio.nativeapp.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CapitalizedActionLabel(action: String) {
    Text(action.replaceFirstChar { it.uppercase() })
}
