/*
 * Shows a saved alarm again once run's delay has passed.
 */
package top.garnodor.recovery.ui.plan

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal class AlarmReminder(
    private val pending: AlarmInfo,
    private val alarm: MutableState<AlarmInfo?>,
) {
    suspend fun run() {
        // Raise the pending alarm again after five minutes.
        delay(300_000L)
        // Replaces whatever alarm is current at that time; if the coroutine is cancelled during
        // the delay, nothing is written.
        alarm.value = pending
    }
}
