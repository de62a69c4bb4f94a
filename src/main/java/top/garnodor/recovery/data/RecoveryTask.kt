/*
 * One entry of the weekly plan. days holds 1 (Monday) to 7 (Sunday); a meal's prepMin asks
 * syncPrep for a preparation task, which carries prepFor (the meal's id) and isPrep.
 */
package top.garnodor.recovery.data

data class RecoveryTask(
    val id: String,
    val type: String,
    val time: String,
    val end: String? = null,
    val title: String,
    val loc: String? = null,
    val plan: String? = null,
    val action: String? = null,
    val days: List<Int> = emptyList(),
    val prepMin: Int? = null,
    val prepFor: String? = null,
    val isPrep: Boolean? = null
)
