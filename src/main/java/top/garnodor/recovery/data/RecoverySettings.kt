/*
 * Holds reminder preferences; each field has a default when omitted.
 */
package top.garnodor.recovery.data

data class RecoverySettings(
    val voice: Boolean = true,
    val loud: Boolean = true,
    val lead: Int = 0,
    val hourly: Boolean = false,
    val hourlyText: String = "该喝水了"
)
