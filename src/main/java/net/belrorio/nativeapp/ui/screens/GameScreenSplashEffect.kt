/*
 * Times a single card play against two shared Compose states that drive its on-screen effects.
 */
package net.belrorio.nativeapp.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

import net.belrorio.nativeapp.ui.game.ActionFxType
import net.belrorio.nativeapp.ui.game.FlyingCardFx

// Plays the card once the splash has shown, then clears both effects.
suspend fun playCardWithSplash(
    onPlayCard: (String, String, String?) -> Unit,
    cardId: String,
    action: String,
    targetCapture: String?,
    splashType: MutableState<ActionFxType?>,
    flyingCardEffect: MutableState<FlyingCardFx?>
) {
    delay(520)
    onPlayCard(cardId, action, targetCapture)
    // Effects stay 900 ms after the play, so both clear 1420 ms after the call starts.
    delay(900)
    splashType.value = null
    flyingCardEffect.value = null
}
