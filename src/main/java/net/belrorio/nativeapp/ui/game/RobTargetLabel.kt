/*
 * Shows a row label naming a rob target by putting "Rob " before the target's seat label.
 */
package net.belrorio.nativeapp.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import net.belrorio.nativeapp.data.RobTarget

@Composable
internal fun RowScope.RobTargetLabel(target: RobTarget) {
    Text("Rob ${target.seatLabel}")
}
