/*
 * Groups a patient with its tasks, types, settings and a string-keyed done map; the lists and map
 * default to empty.
 */
package top.garnodor.recovery.data

data class PatientState(
    val patient: Patient,
    val tasks: List<RecoveryTask> = emptyList(),
    val types: List<RecoveryType> = emptyList(),
    val settings: RecoverySettings = RecoverySettings(),
    val done: Map<String, Boolean> = emptyMap(),
    val serverTime: String? = null,
)
