/*
 * Speaks one fixed Chinese phrase, cutting off anything the engine is saying.
 */
package top.garnodor.recovery.ui.plan

import android.speech.tts.TextToSpeech

internal class SpeakFixedPhrase(
    private val tts: TextToSpeech,
) : () -> Unit {
    override operator fun invoke() {
        tts.speak("该做针灸了", TextToSpeech.QUEUE_FLUSH, null, "")
    }
}
