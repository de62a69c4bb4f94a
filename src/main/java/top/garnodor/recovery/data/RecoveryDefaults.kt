/*
 * Supplies the built-in reminder catalogue (categories, a daily schedule and default settings) and
 * pure helpers for "HH:mm" strings, hex colours and Calendar dates. Tasks name their category by
 * key string, and typeOf and isMealType resolve that key against a caller-supplied type list.
 * syncPrep uses isMealType and shiftTime to derive a preparation task from a meal task, keyed by a
 * "prep_" id. The date helpers start weeks on Monday and read the device's current calendar.
 */
package top.garnodor.recovery.data

import java.util.Calendar

object RecoveryDefaults {

    val WEEK_NAMES = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    /**
     * Day numbers 1 (Monday) to 7 (Sunday) are shared by every default task.
     */
    private val ALL_DAYS = listOf(1, 2, 3, 4, 5, 6, 7)

    /**
     * The first field is the key that tasks refer to in their type field; the two colour strings
     * are passed through as given.
     */
    val TYPES = listOf(
        RecoveryType("rehab", "康复训练", "#2563eb", "#eff6ff"),
        RecoveryType("medicine", "喂药", "#e11d48", "#fff1f2"),
        RecoveryType("water", "喝水", "#0891b2", "#ecfeff"),
        RecoveryType("meal", "吃饭", "#ea580c", "#fff7ed")
    )

    val SETTINGS = RecoverySettings()

    /**
     * Defaults are in ascending start-time order, and only the "meal" entries qualify for a prep
     * task in syncPrep.
     */
    val TASKS: List<RecoveryTask> = listOf(
        RecoveryTask("w1", "water", "06:30", title = "晨起喝水", plan = "温水 200ml", action = "该喝水了", days = ALL_DAYS),
        RecoveryTask("m1", "meal", "07:00", title = "早餐", action = "该吃早餐了", days = ALL_DAYS),
        RecoveryTask("d1", "medicine", "07:30", title = "早间喂药", plan = "饭后服用", action = "该吃药了", days = ALL_DAYS),
        RecoveryTask("r1", "rehab", "08:00", "08:30", "蹬车", "一楼西", action = "该做蹬车了", days = ALL_DAYS),
        RecoveryTask("r2", "rehab", "08:30", "08:50", "针灸", "二楼西1号屋", "电极片 2.0（4片）", action = "该做针灸了", days = ALL_DAYS),
        RecoveryTask("r3", "rehab", "09:00", "09:20", "生物反馈重建", "一楼西-10号间 ①机器 左通道", "蹬完车看上个病号还有多久结束，可提前做贴片", action = "该做生物反馈重建了", days = ALL_DAYS),
        RecoveryTask("r4", "rehab", "09:40", "10:00", "吞咽功能", "二楼西4号屋", "电极片 2.0（4片）、拉舌器", action = "该做吞咽功能了", days = ALL_DAYS),
        RecoveryTask("w2", "water", "10:10", title = "上午喝水", plan = "200ml", action = "该喝水了", days = ALL_DAYS),
        RecoveryTask("r5", "rehab", "10:30", "10:50", "推拿", "二楼西推拿室", action = "该做推拿了", days = ALL_DAYS),
        RecoveryTask("r6", "rehab", "11:20", "11:40", "运动功能", "一楼东", action = "该做运动功能了", days = ALL_DAYS),
        RecoveryTask("m2", "meal", "12:00", title = "午餐", action = "该吃午餐了", days = ALL_DAYS),
        RecoveryTask("d2", "medicine", "12:30", title = "午间喂药", plan = "饭后服用", action = "该吃药了", days = ALL_DAYS),
        RecoveryTask("w3", "water", "13:30", title = "午间喝水", plan = "200ml", action = "该喝水了", days = ALL_DAYS),
        RecoveryTask("w4", "water", "14:10", title = "下午喝水", plan = "200ml", action = "该喝水了", days = ALL_DAYS),
        RecoveryTask("r7", "rehab", "14:35", "14:55", "站床", "4号床", action = "该做站床了", days = ALL_DAYS),
        RecoveryTask("r8", "rehab", "15:25", "15:45", "电刺激", "一楼西-3号间 ②机器", "电极片 2.5（6片）", action = "该做电刺激了", days = ALL_DAYS),
        RecoveryTask("r9", "rehab", "16:00", title = "无创神经刺激", loc = "一楼西-7号间", plan = "原表为「上班时间」，默认16:00，可改", action = "该做无创神经刺激了", days = ALL_DAYS),
        RecoveryTask("w5", "water", "16:30", title = "加餐后喝水", plan = "200ml", action = "该喝水了", days = ALL_DAYS),
        RecoveryTask("m3", "meal", "18:00", title = "晚餐", action = "该吃晚餐了", days = ALL_DAYS),
        RecoveryTask("d3", "medicine", "18:30", title = "晚间喂药", plan = "饭后服用", action = "该吃药了", days = ALL_DAYS),
        RecoveryTask("w6", "water", "20:00", title = "睡前喝水", plan = "适量", action = "该喝水了", days = ALL_DAYS)
    )

    /**
     * An unknown key never yields null: it gets a new type using the key as its name, with fixed
     * neutral colours.
     */
    fun typeOf(types: List<RecoveryType>, key: String): RecoveryType =
        types.find { it.key == key } ?: RecoveryType(key, key, "#64748b", "#f1f5f9")

    /**
     * "meal" counts even when absent from types; any other key counts only if its listed type's
     * name contains 饭 or 餐.
     */
    fun isMealType(types: List<RecoveryType>, key: String): Boolean {
        val t = types.find { it.key == key }
        return key == "meal" || (t != null && (t.name.contains("饭") || t.name.contains("餐")))
    }

    /**
     * Each channel is scaled and clamped to 0..255, e.g. "#2563eb" at 0.5 gives 37→18, 99→49,
     * 235→117, i.e. "#123175"; input that fails to parse is returned unchanged.
     */
    fun shade(hex: String, factor: Double): String = try {
        val n = hex.substring(1).toInt(16)
        val r = (((n shr 16) and 0xFF) * factor).toInt().coerceIn(0, 255)
        val g = (((n shr 8) and 0xFF) * factor).toInt().coerceIn(0, 255)
        val b = ((n and 0xFF) * factor).toInt().coerceIn(0, 255)
        "#%02x%02x%02x".format(r, g, b)
    } catch (e: Exception) {
        hex
    }

    /**
     * A negative result gets one day (1440) added, and hours wrap with %24, e.g. "00:20" minus 30
     * gives -10+1440=1430, i.e. "23:50".
     */
    fun shiftTime(time: String, minusMinutes: Int): String {
        val p = time.split(":")
        var t = p[0].toInt() * 60 + p[1].toInt() - minusMinutes
        if (t < 0) t += 1440
        return "%02d:%02d".format(t / 60 % 24, t % 60)
    }

    /**
     * Returns a new list unless nothing changes; a non-meal source or a prepMin of null or ≤0
     * removes any existing prep task for src instead of creating one.
     */
    fun syncPrep(tasks: List<RecoveryTask>, src: RecoveryTask, types: List<RecoveryType>): List<RecoveryTask> {
        val prepId = "prep_" + src.id
        val idx = tasks.indexOfFirst { it.id == prepId }
        val prepMin = src.prepMin ?: 0
        if (!isMealType(types, src.type) || prepMin <= 0) {
            return if (idx >= 0) tasks.filterNot { it.id == prepId } else tasks
        }
        // The prep copies the source's days and starts prepMin earlier, e.g. a 07:00 meal with
        // prepMin 30 yields a 06:30 prep.
        val prep = RecoveryTask(
            id = prepId,
            type = src.type,
            time = shiftTime(src.time, prepMin),
            title = "备餐 · " + src.title,
            loc = src.loc ?: "",
            plan = "为 ${src.time} 的「${src.title}」提前 $prepMin 分钟备餐",
            action = "该准备${src.title}了",
            days = src.days,
            prepFor = src.id,
            isPrep = true
        )
        // Replacing at idx keeps an existing prep task's position; a new one is appended at the
        // end.
        return if (idx >= 0) {
            val n = tasks.toMutableList()
            n[idx] = prep
            n
        } else tasks + prep
    }

    /**
     * There is no validation, so input without ":" or with non-digits throws; "08:30" gives 510.
     */
    fun minuteOfDay(time: String): Int {
        val p = time.split(":")
        return p[0].toInt() * 60 + p[1].toInt()
    }

    /**
     * Only the hour matters: below 12 is the first label, 12–17 the second, and 18 or later the
     * third, so "12:30" is 下午.
     */
    fun amPm(time: String): String {
        val h = time.split(":")[0].toInt()
        return when {
            h < 12 -> "上午"
            h < 18 -> "下午"
            else -> "晚上"
        }
    }

    /**
     * Hour 0 and 12 both map to 12, e.g. "00:15" gives (12, 15) and "13:05" gives (1, 5).
     */
    fun hm12(time: String): Pair<Int, Int> {
        val p = time.split(":")
        val h = p[0].toInt() % 12
        return (if (h == 0) 12 else h) to p[1].toInt()
    }

    fun now(): Calendar = Calendar.getInstance()

    /**
     * Calendar.MONTH is zero-based, so 1 is added to get 01–12.
     */
    fun dateKey(cal: Calendar): String = "%04d-%02d-%02d".format(
        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)
    )

    fun todayKey(): String = dateKey(now())

    /**
     * Returns seven midnight Calendars, Monday through Sunday, for the week containing base; base
     * itself is not modified.
     */
    fun weekDates(base: Calendar): List<Calendar> {
        val dow = base.get(Calendar.DAY_OF_WEEK)
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so Wednesday (4) steps back 2 days and Sunday
        // steps back 6.
        val mondayOffset = if (dow == Calendar.SUNDAY) 6 else dow - 2
        val mon = (base.clone() as Calendar).apply {
            add(Calendar.DAY_OF_MONTH, -mondayOffset)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Each day is cloned from mon, so the returned Calendars don't share state.
        return (0..6).map { i -> (mon.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, i) } }
    }

    // Monday = 1 ... Sunday = 7
    fun todayWeekDay(): Int {
        // Sunday is Calendar's 1 and Monday its 2, so subtracting 1 gives Monday 1 through
        // Saturday 6.
        val dow = now().get(Calendar.DAY_OF_WEEK)
        return if (dow == Calendar.SUNDAY) 7 else dow - 1
    }
}
