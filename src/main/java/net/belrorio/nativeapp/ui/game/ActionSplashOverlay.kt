/*
 * Draws a centred caption naming the move and, when known, the player who made it, over whatever
 * it is stacked on.
 */
package net.belrorio.nativeapp.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.belrorio.nativeapp.ui.screens.Gold

/**
 * The move's name over the board while its effect plays, with who made it; nothing when type is
 * null.
 */
@Composable
fun ActionSplashOverlay(type: ActionFxType?, actorName: String?) {
    // A null type emits nothing, so the overlay takes no space and hides whatever caption was
    // shown before.
    if (type == null) return
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // listOfNotNull drops a missing actor, so the text reads "Capture!" alone or, with an
        // actor named Ada, "Ada · Capture!"; the word is the enum constant's name. Background is
        // applied before padding, so the rounded box includes the padding.
        Text(
            listOfNotNull(actorName, "${type.name}!").joinToString(" · "),
            color = Gold,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .background(Color(0xDD07140B), RoundedCornerShape(16.dp))
                .padding(horizontal = 20.dp, vertical = 12.dp)
        )
    }
}
