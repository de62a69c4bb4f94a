/*
 * Hands the view model's app to AlarmScheduler.scheduleAll, first waiting 400 ms unless immediate
 * is true.
 */
package top.garnodor.recovery.ui

import kotlinx.coroutines.delay
import top.garnodor.recovery.alarm.AlarmScheduler

internal suspend fun persistAlarm(immediate: Boolean, model: RecoveryViewModel) {
    if (!immediate) delay(400)
    AlarmScheduler.scheduleAll(model.app)
}
