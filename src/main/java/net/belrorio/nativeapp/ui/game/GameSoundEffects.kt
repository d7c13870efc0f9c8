package net.belrorio.nativeapp.ui.game

import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember

/**
 * A short platform tone for each kind of move; silent where the device offers no tone generator.
 */
@Composable
fun rememberGameSoundEffects(): (ActionFxType) -> Unit {
    // The constructor can fail where no tone generator exists; null then makes every call silent.
    // The volume of 80 is on a 0 to 100 scale.
    val tones = remember { runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, 80) }.getOrNull() }
    // The generator is released when this leaves composition.
    DisposableEffect(tones) { onDispose { tones?.release() } }
    return remember(tones) {
        { type ->
            val tone = when (type) {
                ActionFxType.Capture -> ToneGenerator.TONE_PROP_ACK
                ActionFxType.Stack -> ToneGenerator.TONE_PROP_BEEP
                ActionFxType.Rob -> ToneGenerator.TONE_PROP_NACK
            }
            // Each call plays a 150 ms tone.
            tones?.startTone(tone, 150)
        }
    }
}
