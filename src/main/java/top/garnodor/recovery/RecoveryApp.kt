/*
 * Process-wide startup that runs before any activity or receiver is created, so session data and
 * the notification channel already exist when they are first used.
 */
package top.garnodor.recovery

import android.app.Application
import top.garnodor.recovery.data.SessionStore
import top.garnodor.recovery.update.NotificationHelper

/** 进程级初始化：加载会话 + 创建通知渠道。 */
class RecoveryApp : Application() {
    override fun onCreate() {
        super.onCreate()
        SessionStore.init(this)
        NotificationHelper.ensureChannel(this)
    }
}
