/*
 * Releases the speech engine when its Compose effect is disposed: stop ends current speech, then
 * shutdown frees the engine.
 */
package top.garnodor.recovery.ui.plan

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

class TtsDisposable(
    private val tts: TextToSpeech,
) : DisposableEffectResult {
    override fun dispose() {
        tts.stop()
        tts.shutdown()
    }
}
