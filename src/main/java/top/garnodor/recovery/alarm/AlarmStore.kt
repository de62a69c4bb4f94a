/*
 * Keeps the whole AlarmData as one Gson JSON string in the private alarm_store preferences, and
 * under a separate key the request codes AlarmScheduler last armed. Every read parses afresh.
 * Missing or unparsable values give null or an empty set instead of throwing.
 */
package top.garnodor.recovery.alarm

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * 将 AlarmData 整份用 Gson 序列化，存入 `alarm_store` SharedPreferences。
 *
 * 另外本地追踪【已排程】的 requestCode ID（`scheduled_ids` 键），下次 scheduleAll()
 * 才能取消上一次设置的闹钟。AlarmScheduler 用任务 id 的散列作 requestCode。
 */
object AlarmStore {
    private const val PREF = "alarm_store"
    private const val KEY_DATA = "data"
    private const val KEY_IDS = "scheduled_ids"
    private val gson = Gson()

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    fun save(context: Context, data: AlarmData) {
        // apply() writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        prefs(context).edit().putString(KEY_DATA, gson.toJson(data)).apply()
    }

    fun load(context: Context): AlarmData? {
        val raw = prefs(context).getString(KEY_DATA, null) ?: return null
        return try {
            gson.fromJson(raw, AlarmData::class.java)
        } catch (_: Exception) { null }
    }

    /** 幂等地标记 date_id 完成于 data.done（再存）。 */
    fun markDone(context: Context, date: String, taskId: String) {
        val data = load(context) ?: return
        // Adding an existing key only sets it to true again, so repeated calls change nothing;
        // with no stored data the call does nothing.
        save(context, data.copy(done = data.done + ("${date}_${taskId}" to true)))
    }

    /** 清空全部存储。 */
    fun clear(context: Context) {
        // Removes both the data and the tracked request codes.
        prefs(context).edit().clear().apply()
    }

    /** 上次排程闹钟的 requestCode。 */
    fun loadScheduledIds(context: Context): Set<Int> {
        val raw = prefs(context).getString(KEY_IDS, null) ?: return emptySet()
        return try {
            val arr = gson.fromJson(raw, Array<Int>::class.java)?.toSet() ?: emptySet()
            arr
        } catch (_: Exception) { emptySet() }
    }

    /** 记录本次排程的闹钟 requestCode，供下次取消。 */
    fun saveScheduledIds(context: Context, ids: Set<Int>) {
        // Stored as a JSON int array, e.g. {3, 7} becomes "[3,7]", which loadScheduledIds parses
        // back as Array<Int>.
        prefs(context).edit().putString(KEY_IDS, gson.toJson(ids.toIntArray())).apply()
    }
}
