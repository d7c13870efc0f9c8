package net.belrorio.nativeapp.ui.game

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset

/**
 * The played card flying from the hand at the bottom to the middle of the board; a new id starts a
 * new flight, and null shows nothing.
 */
@Composable
fun FlyingCardOverlay(state: FlyingCardFx?, modifier: Modifier) {
    if (state == null) return
    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.BottomCenter) {
        // Travel is half the box height in pixels: in a 2000 px box the card rises 1000 px, so its
        // lower edge stops at the middle.
        val travel = constraints.maxHeight / 2
        // Keyed on the id, so a new id starts again from 0, while the same id keeps its finished
        // progress.
        val progress = remember(state.id) { Animatable(0f) }
        // A single 520 ms flight that never repeats for the same id.
        LaunchedEffect(state.id) { progress.animateTo(1f, tween(durationMillis = 520)) }
        CardFace(
            state.card,
            selected = true,
            modifier = Modifier.offset { IntOffset(0, -(travel * progress.value).toInt()) }
        )
    }
}
