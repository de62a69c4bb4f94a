/*
 * Stand-in for the app's backend (not part of this repository): a small HTTP server on 127.0.0.1
 * that keeps accounts, cookie sessions, patients, bind codes and each patient's plan in memory and
 * answers the /api/auth/..., /api/tools/recovery... and /api/app/version calls the app makes.
 * Run: main(port [, versionCode, versionName]); port 0 takes any free port (tests start it
 * in-process and read port).
 */
package top.garnodor.recovery.stub

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import top.garnodor.recovery.data.AppVersion
import top.garnodor.recovery.data.RecoveryDefaults

class BackendStub(port: Int, var latest: AppVersion = AppVersion(1, "1.0.0", "http://127.0.0.1/recovery.apk")) {
    private class Account(val id: String, val email: String, val password: String, val name: String)
    private class Membership(val userId: String, val role: String, val joinedAt: String)
    private class PatientRec(
        val id: String, val name: String, val note: String?, var bindCode: String, val createdAt: String,
        val members: MutableList<Membership>, var tasks: JsonElement, var types: JsonElement,
        var settings: JsonElement, val done: MutableMap<String, Boolean> = linkedMapOf(),
    )

    private class Fail(val status: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val accounts = linkedMapOf<String, Account>()
    private val sessions = hashMapOf<String, String>()
    private val patients = linkedMapOf<String, PatientRec>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { ex -> synchronized(this) { serve(ex) } }
    }

    fun start(): BackendStub = apply { server.start() }
    fun stop() = server.stop(0)

    private fun serve(ex: HttpExchange) {
        var cookie: String? = null
        val (status, reply) = try {
            val path = ex.requestURI.path
            val query = parseQuery(ex.requestURI.rawQuery)
            val body = if (ex.requestMethod == "POST") {
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            } else JsonObject()
            val token = ex.requestHeaders.getFirst("Cookie")?.split(";")?.map { it.trim() }
                ?.firstOrNull { it.startsWith("sid=") }?.removePrefix("sid=")
            val me = token?.let { sessions[it] }?.let { accounts[it] }
            fun signIn(a: Account): Any {
                val t = UUID.randomUUID().toString()
                sessions[t] = a.id
                cookie = "sid=$t; Path=/; HttpOnly"
                return mapOf("user" to userJson(a))
            }
            fun user(): Account = me ?: throw Fail(401, "请先登录")
            200 to when ("${ex.requestMethod} $path") {
                "POST /api/auth/register" -> {
                    val email = body.str("email")?.trim().orEmpty()
                    val password = body.str("password").orEmpty()
                    if (email.isEmpty() || password.isEmpty()) throw Fail(400, "请填写邮箱和密码")
                    if (accounts.values.any { it.email.equals(email, true) }) throw Fail(409, "该邮箱已注册")
                    val a = Account(UUID.randomUUID().toString(), email, password,
                        body.str("name")?.takeIf { it.isNotBlank() } ?: email.substringBefore('@'))
                    accounts[a.id] = a
                    signIn(a)
                }
                "POST /api/auth/login" -> {
                    val a = accounts.values.firstOrNull { it.email.equals(body.str("email")?.trim(), true) }
                    if (a == null || a.password != body.str("password")) throw Fail(401, "邮箱或密码错误")
                    signIn(a)
                }
                "GET /api/auth/me" -> mapOf("user" to me?.let { userJson(it) })
                "POST /api/auth/logout" -> {
                    token?.let { sessions.remove(it) }
                    cookie = "sid=; Path=/; Max-Age=0"
                    mapOf("ok" to true)
                }
                "GET /api/tools/recovery/patients" -> {
                    val u = user()
                    mapOf("patients" to patients.values.filter { p -> p.members.any { it.userId == u.id } }
                        .map { patientJson(it, u, false) })
                }
                "POST /api/tools/recovery/patients" -> {
                    val u = user()
                    val name = body.str("name")?.trim().orEmpty()
                    if (name.isEmpty()) throw Fail(400, "请填写病人姓名")
                    val now = Instant.now().toString()
                    val p = PatientRec(UUID.randomUUID().toString(), name, body.str("note"), newCode(), now,
                        mutableListOf(Membership(u.id, "owner", now)), gson.toJsonTree(RecoveryDefaults.TASKS),
                        gson.toJsonTree(RecoveryDefaults.TYPES), gson.toJsonTree(RecoveryDefaults.SETTINGS))
                    patients[p.id] = p
                    mapOf("patient" to patientJson(p, u, false))
                }
                "GET /api/tools/recovery" -> {
                    val u = user()
                    val p = access(query["patientId"], u)
                    mapOf("patient" to patientJson(p, u, true), "tasks" to p.tasks, "types" to p.types,
                        "settings" to p.settings, "done" to p.done, "serverTime" to Instant.now().toString())
                }
                "POST /api/tools/recovery" -> {
                    val p = access(body.str("patientId"), user())
                    body.get("tasks")?.let { p.tasks = it }
                    body.get("types")?.let { p.types = it }
                    body.get("settings")?.let { p.settings = it }
                    mapOf("ok" to true)
                }
                "POST /api/tools/recovery/done" -> {
                    val p = access(body.str("patientId"), user())
                    val key = body.str("date") + "_" + body.str("taskKey")
                    if (body.get("done")?.asBoolean == true) p.done[key] = true else p.done.remove(key)
                    mapOf("ok" to true)
                }
                "POST /api/tools/recovery/bind" -> bind(body, user())
                "GET /api/app/version" -> latest
                else -> throw Fail(404, "未找到接口")
            }
        } catch (e: Fail) {
            e.status to mapOf("error" to e.message)
        } catch (e: Exception) {
            400 to mapOf("error" to "请求无效")
        }
        val bytes = gson.toJson(reply).toByteArray(Charsets.UTF_8)
        cookie?.let { ex.responseHeaders.add("Set-Cookie", it) }
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun bind(body: JsonObject, u: Account): Any = when (body.str("action")) {
        "join" -> {
            val code = body.str("code")?.trim()?.uppercase()
            if (code.isNullOrEmpty()) throw Fail(400, "请输入绑定码")
            val p = patients.values.firstOrNull { it.bindCode == code } ?: throw Fail(404, "绑定码无效")
            val already = p.members.any { it.userId == u.id }
            if (!already) p.members += Membership(u.id, "member", Instant.now().toString())
            mapOf("patientId" to p.id, "name" to p.name, "alreadyJoined" to already)
        }
        "rotate" -> {
            val p = owned(body.str("patientId"), u)
            p.bindCode = newCode()
            mapOf("bindCode" to p.bindCode)
        }
        "remove" -> {
            val p = access(body.str("patientId"), u)
            val target = body.str("userId")
            val isOwner = p.members.any { it.userId == u.id && it.role == "owner" }
            if (!isOwner && target != u.id) throw Fail(403, "只有创建者可以移除成员")
            if (p.members.any { it.userId == target && it.role == "owner" }) throw Fail(400, "创建者不能被移除")
            if (!p.members.removeAll { it.userId == target }) throw Fail(404, "成员不存在")
            mapOf("ok" to true)
        }
        "delete" -> {
            patients.remove(owned(body.str("patientId"), u).id)
            mapOf("ok" to true)
        }
        else -> throw Fail(400, "未知操作")
    }

    private fun access(patientId: String?, u: Account): PatientRec {
        val p = patients[patientId] ?: throw Fail(404, "病人计划不存在")
        if (p.members.none { it.userId == u.id }) throw Fail(403, "你不在该病人计划中")
        return p
    }

    private fun owned(patientId: String?, u: Account): PatientRec {
        val p = access(patientId, u)
        if (p.members.none { it.userId == u.id && it.role == "owner" }) throw Fail(403, "只有创建者可以操作")
        return p
    }

    private fun newCode(): String {
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        var code: String
        do code = (1..6).map { chars.random() }.joinToString("") while (patients.values.any { it.bindCode == code })
        return code
    }

    private fun userJson(a: Account) = mapOf("id" to a.id, "email" to a.email, "name" to a.name)

    private fun patientJson(p: PatientRec, u: Account, withMembers: Boolean): Map<String, Any?> {
        val owner = p.members.first { it.role == "owner" }
        return buildMap {
            put("id", p.id); put("name", p.name); put("note", p.note)
            put("role", p.members.first { it.userId == u.id }.role)
            put("bindCode", p.bindCode); put("ownerName", accounts[owner.userId]?.name ?: "")
            put("memberCount", p.members.size); put("taskCount", p.tasks.asJsonArray.size())
            put("createdAt", p.createdAt)
            if (withMembers) put("members", p.members.map {
                mapOf("id" to it.userId, "name" to (accounts[it.userId]?.name ?: ""), "role" to it.role,
                    "isSelf" to (it.userId == u.id), "joinedAt" to it.joinedAt)
            })
        }
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
}

fun main(args: Array<String>) {
    val stub = BackendStub(args.getOrNull(0)?.toInt() ?: 8787)
    args.getOrNull(1)?.let { stub.latest = AppVersion(it.toInt(), args.getOrNull(2) ?: it, stub.latest.url) }
    stub.start()
    println("backend stand-in on http://127.0.0.1:${stub.port}")
}
