/*
 * Stores the voice text as typed; on save, a blank value becomes a phrase built from the title.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState

internal class TaskEditVoiceChange(
    private val voiceState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        voiceState.value = text
    }
}
