/*
 * Runs as a foreground service for one fired reminder. onStartCommand reads the task id, date key
 * and hourly flag, and looks the task up in AlarmStore or builds a temporary one for the hourly
 * case. It then posts the ongoing notification and starts looping sound, vibration and speech as
 * the settings allow. TextToSpeech is created in onCreate and starts up asynchronously, so the
 * text is parked in pendingSpeech and spoken either at once or by the init callback. Every start
 * re-posts the 5-minute auto-stop, and onDestroy releases the player, vibrator, TTS engine and
 * notification.
 */
package top.garnodor.recovery.alarm

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.util.Calendar
import java.util.Locale
import top.garnodor.recovery.R
import top.garnodor.recovery.data.RecoveryDefaults
import top.garnodor.recovery.data.RecoveryTask
import top.garnodor.recovery.update.NotificationHelper

/**
 * AlarmService —— 提醒响铃的前台服务。
 *
 * 显示带全屏 intent 与「稍后 / 跳过 / 完成」操作的提醒通知（渠道 recovery_alarm_v2，
 * 锁屏可见），按设置播放闹铃、震动并用 TTS 朗读提醒；5 分钟后自动停止。
 */
class AlarmService : Service() {
    /**
     * Kept so stopSound can cancel the repeating vibration.
     */
    private var vibrator: Vibrator? = null
    /**
     * Latest text to speak, or null when voice is off; the TTS init callback reads it if the
     * engine becomes ready after onStartCommand.
     */
    private var pendingSpeech: String? = null
    private var ttsReady = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * stopSelf leads to onDestroy, which does all the cleanup.
     */
    private val autoStop = Runnable { stopSelf() }

    override fun onCreate() {
        super.onCreate()
        // Whichever of this callback and onStartCommand runs second sees both a ready engine and
        // the text, and does the speaking.
        tts = TextToSpeech(this) { status ->
            ttsReady = status == TextToSpeech.SUCCESS
            if (ttsReady) {
                // A failure to set Simplified Chinese is swallowed, and the engine keeps its
                // current language.
                runCatching { tts?.language = Locale.SIMPLIFIED_CHINESE }
                // Now ready — speak whatever arrived before init completed.
                pendingSpeech?.let { speak(it) }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent gives hourly false and null ids, so the task lookup fails and the service
        // stops.
        val isHourly = intent?.getBooleanExtra(AlarmScheduler.EXTRA_HOURLY, false) ?: false
        val taskId = intent?.getStringExtra(AlarmScheduler.EXTRA_TASK_ID)
        val date = intent?.getStringExtra(AlarmScheduler.EXTRA_DATE)

        val data = AlarmStore.load(this)
        val task = if (isHourly) {
            // Falls back to a fixed phrase when the settings are missing or hourlyText is blank.
            val voice = (data?.settings?.hourlyText).orEmpty().ifBlank { "该喝水了" }
            // 整点提醒不在 AlarmData.tasks 中：本地构造一个仅用于提醒展示、
            // 不持久化的 RecoveryTask。
            val clock = Calendar.getInstance()
            // The time is the current clock, e.g. firing at 9:03 gives "09:03", which appears as
            // the notification subtitle.
            RecoveryTask(
                id = "hourly",
                type = "water",
                time = String.format("%02d:%02d", clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE)),
                title = voice,
                action = voice,
                days = emptyList(),
            )
        } else {
            // A task removed since scheduling yields null here.
            data?.tasks?.firstOrNull { it.id == taskId }
        }
        if (task == null) {
            stopSelf()
            return START_NOT_STICKY
        }

        // Missing settings count as on: only an explicit false turns off sound and vibration, or
        // speech.
        val loud = data?.settings?.loud != false
        val voiceOn = data?.settings?.voice != false
        NotificationHelper.ensureAlarmChannel(this)
        // The channel is ensured just before this call because the notification is built on a
        // fixed channel id.
        startForeground(
            ALARM_NOTIFICATION_ID,
            buildNotification(task, taskId, date, isHourly, data, loud),
        )

        stopSound() // single ringing; restart loop once per fire
        if (loud) {
            // loud controls both sound and vibration.
            startSound()
            startVibration()
        }
        // Speak only when voice is enabled; without a custom voice text, read the title.
        val text = if (voiceOn) (task.action?.takeIf { it.isNotBlank() }
            ?: ("该做" + task.title + "了")) else null
        // Stored even when null, so a TTS init that completes after a muted fire says nothing.
        pendingSpeech = text
        if (ttsReady && text != null) speak(text)

        handler.removeCallbacks(autoStop)
        // Every fire restarts one 300000 ms window instead of stacking timers.
        handler.postDelayed(autoStop, 5 * 60 * 1000L)
        return START_NOT_STICKY
    }

    private fun buildNotification(
        task: RecoveryTask,
        taskId: String?,
        date: String?,
        isHourly: Boolean,
        data: AlarmData?,
        loud: Boolean,
    ): Notification {
        // Uses the stored type list when present, otherwise RecoveryDefaults.TYPES; the type name
        // is only shown when the subtitle is blank.
        val type = (data?.types?.let { RecoveryDefaults.typeOf(it, task.type) }
            ?: RecoveryDefaults.typeOf(RecoveryDefaults.TYPES, task.type))
        val tap = Intent(this, AlarmActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NO_USER_ACTION
            putExtra(AlarmScheduler.EXTRA_TASK_ID, if (isHourly) null else taskId)
            putExtra(AlarmScheduler.EXTRA_DATE, date)
            putExtra(AlarmScheduler.EXTRA_HOURLY, isHourly)
        }
        // The fixed code 9300 with FLAG_UPDATE_CURRENT means every notification refreshes one
        // shared PendingIntent with the latest extras.
        val tapPi = PendingIntent.getActivity(
            this, 9300, tap,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // Blank parts are dropped, e.g. "08:00" and a location "A" give "08:00 · A", and a blank
        // time with no location gives "".
        val subtitle = listOf(task.time.ifBlank { null }, task.loc?.ifBlank { null })
            .filterNotNull().joinToString(" · ")
        return NotificationCompat.Builder(this, NotificationHelper.ALARM_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(if (isHourly) task.title else "该做" + task.title + "了")
            .setContentText(subtitle.ifBlank { type.name })
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            // 全屏 intent 以 loud 作为高优先级标志。
            .setFullScreenIntent(tapPi, loud)
            .setContentIntent(tapPi)
            .setOngoing(true)
            .setAutoCancel(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setShowWhen(false)
            .addAction(0, "稍后5分钟", actionPi(AlarmActionReceiver.ACTION_SNOOZE, 9301, taskId, date, isHourly))
            .addAction(0, "跳过", actionPi(AlarmActionReceiver.ACTION_SKIP, 9302, taskId, date, isHourly))
            .addAction(0, "完成", actionPi(AlarmActionReceiver.ACTION_DONE, 9303, taskId, date, isHourly))
            .build()
    }

    /**
     * The fixed codes 9301–9303 keep the three actions as separate PendingIntents, because their
     * intents differ only in extras, which matching ignores.
     */
    private fun actionPi(
        action: String, rc: Int, taskId: String?, date: String?, isHourly: Boolean,
    ): PendingIntent {
        val i = Intent(this, AlarmActionReceiver::class.java).apply {
            putExtra(AlarmActionReceiver.EXTRA_ACTION, action)
            // Hourly actions carry a null task id, the same convention scheduleSnooze uses to
            // choose HOURLY_RC.
            putExtra(AlarmScheduler.EXTRA_TASK_ID, if (isHourly) null else taskId)
            putExtra(AlarmScheduler.EXTRA_DATE, date)
            putExtra(AlarmScheduler.EXTRA_HOURLY, isHourly)
        }
        return PendingIntent.getBroadcast(
            this, rc, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private var player: MediaPlayer? = null
    private var tts: TextToSpeech? = null

    private fun startSound() {
        try {
            // Falls back to the default ringtone, and plays nothing if neither URI exists.
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE) ?: return
            player = MediaPlayer()
            player?.apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                setDataSource(this@AlarmService, uri)
                isLooping = true
                // Any failure while preparing falls into the catch, which releases the player and
                // leaves it null, so stopSound has nothing to release.
                prepare()
                start()
            }
        } catch (e: Exception) { player?.release(); player = null }
    }

    private fun startVibration() {
        try {
            vibrator = getSystemService("vibrator") as? Vibrator
            // 0 ms delay, 800 ms on, 800 ms off; repeat index 0 loops the pattern until cancel.
            val pattern = longArrayOf(0, 800, 800)
            if (Build.VERSION.SDK_INT >= 26) vibrator?.vibrate(VibrationEffect.createWaveform(pattern, 0))
            else @Suppress("DEPRECATION") vibrator?.vibrate(pattern, 0)
        } catch (e: Exception) {}
    }

    private fun speak(text: String) {
        // QUEUE_FLUSH drops any queued speech, so only the newest reminder is spoken.
        try { tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "recovery_alarm") } catch (e: Exception) {}
    }

    private fun stopSound() {
        // Releases the player whether or not it is playing; it is called at every fire, so loops
        // never overlap.
        try { player?.apply { if (isPlaying) stop(); release() } } catch (e: Exception) {}
        player = null
        try { vibrator?.cancel() } catch (e: Exception) {}
        vibrator = null
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        handler.removeCallbacks(autoStop)
        stopSound()
        // tts is then nulled, so a late init callback reaches no engine through tts?.
        try { tts?.stop(); tts?.shutdown() } catch (e: Exception) {}
        tts = null
        // Removes the alarm notification by the id startForeground used.
        NotificationManagerCompat.from(this).cancel(ALARM_NOTIFICATION_ID)
        super.onDestroy()
    }

    companion object {
        const val ALARM_NOTIFICATION_ID = 88001
        /**
         * Stops the service from outside and also cancels the notification directly, which covers
         * a notification left after the service has gone.
         */
        fun stop(context: Context) {
            context.stopService(Intent(context, AlarmService::class.java))
            NotificationManagerCompat.from(context).cancel(ALARM_NOTIFICATION_ID)
        }
    }
}
