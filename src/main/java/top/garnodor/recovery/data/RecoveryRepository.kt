/*
 * Wraps the recovery-tracking HTTP endpoints as suspend functions that run on the IO dispatcher.
 * Bodies are serialized with ApiClient.gson, and replies are read with Gson's JsonParser. Reads go
 * through ApiClient.get and writes through ApiClient.post. Join, rotate, remove and delete all
 * post to the bind endpoint and differ only by their "action" field. Several write methods hand
 * back the raw reply text unparsed.
 */
package top.garnodor.recovery.data

import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RecoveryRepository {
    /**
     * A TypeToken keeps the List<Patient> element type, which erasure would otherwise lose.
     */
    private val patientListType = object : TypeToken<List<Patient>>() {}.type

    suspend fun listPatients(): List<Patient> = withContext(Dispatchers.IO) {
        val el = JsonParser.parseString(ApiClient.get("/api/tools/recovery/patients")).asJsonObject.getAsJsonArray("patients")
        // If "patients" is absent, the array is null and fromJson yields null, so the result falls
        // back to an empty list.
        ApiClient.gson.fromJson<List<Patient>>(el, patientListType) ?: emptyList()
    }

    suspend fun createPatient(name: String, note: String?): Patient = withContext(Dispatchers.IO) {
        val body = ApiClient.gson.toJson(buildMap<String, String> {
            // A null or blank note is left out entirely, so a note of "  " sends only the trimmed
            // name.
            put("name", name.trim()); if (!note.isNullOrBlank()) put("note", note.trim())
        })
        val st = ApiClient.post("/api/tools/recovery/patients", body)
        ApiClient.gson.fromJson(JsonParser.parseString(st).asJsonObject.get("patient"), Patient::class.java)
    }

    suspend fun join(code: String): JoinResult = withContext(Dispatchers.IO) {
        // The code is normalized before sending, so " ab12 " goes out as "AB12".
        val body = ApiClient.gson.toJson(mapOf("action" to "join", "code" to code.trim().uppercase()))
        val o = JsonParser.parseString(ApiClient.post("/api/tools/recovery/bind", body)).asJsonObject
        // The name and alreadyJoined fields may be missing or JSON null, and alreadyJoined then
        // defaults to false. A missing patientId throws instead.
        JoinResult(o.get("patientId").asString, o.get("name")?.takeIf { !it.isJsonNull }?.asString,
            o.get("alreadyJoined")?.takeIf { !it.isJsonNull }?.asBoolean ?: false)
    }

    suspend fun state(patientId: String): PatientState = withContext(Dispatchers.IO) {
        ApiClient.gson.fromJson(
            ApiClient.get("/api/tools/recovery?patientId=" + URLEncoder.encode(patientId, "UTF-8")), PatientState::class.java)
    }

    suspend fun save(patientId: String, tasks: List<RecoveryTask>,
        types: List<RecoveryType>, settings: RecoverySettings): String =
        withContext(Dispatchers.IO) {
            ApiClient.post("/api/tools/recovery", ApiClient.gson.toJson(
                mapOf("patientId" to patientId, "tasks" to tasks, "types" to types, "settings" to settings)))
        }

    suspend fun setDone(patientId: String, taskKey: String, date: String, done: Boolean): String =
        withContext(Dispatchers.IO) {
            ApiClient.post("/api/tools/recovery/done", ApiClient.gson.toJson(
                mapOf("patientId" to patientId, "taskKey" to taskKey, "date" to date, "done" to done)))
        }

    suspend fun rotateBindCode(patientId: String): String = withContext(Dispatchers.IO) {
        val st = ApiClient.post("/api/tools/recovery/bind",
            ApiClient.gson.toJson(mapOf("action" to "rotate", "patientId" to patientId)))
        // Returns only the newly issued bind code from the reply.
        JsonParser.parseString(st).asJsonObject.get("bindCode").asString
    }

    suspend fun removeMember(patientId: String, userId: String): String =
        withContext(Dispatchers.IO) {
            ApiClient.post("/api/tools/recovery/bind", ApiClient.gson.toJson(
                mapOf("action" to "remove", "patientId" to patientId, "userId" to userId)))
        }

    suspend fun deletePatient(patientId: String): String = withContext(Dispatchers.IO) {
        ApiClient.post("/api/tools/recovery/bind",
            ApiClient.gson.toJson(mapOf("action" to "delete", "patientId" to patientId)))
    }
}
