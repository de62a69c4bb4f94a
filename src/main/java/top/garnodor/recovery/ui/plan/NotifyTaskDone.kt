/*
 * Raises the alarm for a task on the selected day and, if voice is on in the patient's settings,
 * announces it aloud.
 */
package top.garnodor.recovery.ui.plan

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import java.util.Calendar
import top.garnodor.recovery.data.PatientState
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryTask

internal class NotifyTaskDone(
    private val dates: List<Calendar>,
    private val state: PatientState,
    private val curDay: MutableState<Int>,
    private val alarm: MutableState<AlarmInfo?>,
    private val tts: TextToSpeech,
) : (top.garnodor.recovery.data.RecoveryTask) -> Unit {
    override operator fun invoke(task: RecoveryTask) {
        // AlarmInfo pairs the task with the date key of the one-based selected day.
        alarm.value = AlarmInfo(task, RecoveryDefaults.dateKey(dates[curDay.value - 1]))
        if (state.settings.voice) {
            // Speaks the task's own voice text, or else a phrase built from its title; QUEUE_FLUSH
            // cuts off any speech still playing.
            tts.speak(task.action ?: "该做${task.title}了", TextToSpeech.QUEUE_FLUSH, null, "")
        }
    }
}
