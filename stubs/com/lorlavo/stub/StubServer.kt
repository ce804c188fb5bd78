package com.lorlavo.stub

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Stand-in for the attendance server that LorlaVoApi talks to, which can't be had here: a small
 * working replacement on 127.0.0.1. It registers phones into its branch and issues tokens, answers
 * api/sync and api/attendance only for a registered device uid with its token, serves the branch's
 * settings and employees from stubs/branch.json, and stores each upload with its image (a repeated
 * client_submission_id gets its first server_id again). It logs each request it serves.
 */
class StubServer(dataFile: File = File("stubs/branch.json")) : Dispatcher() {
    class Upload(val serverId: Long, val fields: Map<String, String>, val imageType: String?, val image: ByteArray)

    private val json = Moshi.Builder().build().adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
    ).serializeNulls()
    private val branch = json.fromJson(dataFile.readText())!!
    private val tokens = ConcurrentHashMap<String, String>()
    private val phones = ConcurrentHashMap<String, Map<String, Any?>>()
    private val nextId = AtomicLong()
    val uploads = ConcurrentHashMap<String, Upload>()
    private val server = MockWebServer().also { it.dispatcher = this }

    /** Starts listening on a free port of 127.0.0.1; returns the base URL. */
    fun start(port: Int = 0): String {
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return "http://127.0.0.1:${server.port}/"
    }

    fun stop() = server.shutdown()

    /** Registers a phone of the branch; returns its new token. */
    fun registerPhone(deviceUid: String, name: String): String {
        val token = UUID.randomUUID().toString()
        phones[deviceUid] = mapOf("id" to nextId.incrementAndGet(), "name" to name, "device_uid" to deviceUid, "branch_id" to branch["branch_id"])
        tokens[deviceUid] = token
        return token
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val reply = try {
            route(request)
        } catch (e: Exception) {
            reply(400, mapOf("status" to "error", "message" to "Bad request: $e"))
        }
        println("stub: ${request.method} ${request.path} -> ${reply.status}")
        return reply
    }

    private fun route(r: RecordedRequest): MockResponse = when ("${r.method} ${r.requestUrl?.encodedPath}") {
        "GET /api/health" -> reply(200, mapOf("ok" to true, "server_time_utc" to Instant.now().toString()))
        "POST /api/register" -> register(json.fromJson(r.body.readUtf8())!!)
        "GET /api/sync" -> authorized(r) { uid ->
            reply(200, mapOf("phone" to phones[uid], "server_time_utc" to Instant.now().toString(),
                "settings" to branch["settings"], "employees" to branch["employees"]))
        }
        "POST /api/attendance" -> authorized(r) { upload(r) }
        else -> reply(404, mapOf("status" to "error", "message" to "Not found."))
    }

    private fun register(body: Map<String, Any?>): MockResponse {
        val name = (body["name"] as? String)?.trim().orEmpty()
        val uid = (body["device_uid"] as? String).orEmpty()
        if (name.isEmpty() || uid.isEmpty()) {
            return reply(200, mapOf("status" to "error", "message" to "A phone name is required."))
        }
        val token = registerPhone(uid, name)
        return reply(200, mapOf("status" to "ok", "message" to "Registered $name.", "token" to token, "phone" to phones[uid]))
    }

    private fun authorized(r: RecordedRequest, then: (String) -> MockResponse): MockResponse {
        val uid = r.getHeader("X-Device-Uid").orEmpty()
        if (uid.isEmpty() || tokens[uid] != r.getHeader("X-Device-Token")) {
            return reply(401, mapOf("status" to "error", "message" to "Unknown device or token."))
        }
        return then(uid)
    }

    private fun upload(r: RecordedRequest): MockResponse {
        val boundary = r.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!
        val fields = mutableMapOf<String, String>()
        var image = ByteArray(0)
        var imageType: String? = null
        MultipartReader(r.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = Regex("; name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
                if (name == "image") {
                    imageType = part.headers["Content-Type"]
                    image = part.body.readByteArray()
                } else if (name != null) {
                    fields[name] = part.body.readUtf8()
                }
            }
        }
        val id = fields["client_submission_id"].orEmpty()
        if (id.isEmpty() || fields["employee_id"] == null || image.isEmpty()) {
            return reply(422, mapOf("status" to "error", "message" to "client_submission_id, employee_id and image are required."))
        }
        val stored = uploads.computeIfAbsent(id) { Upload(nextId.incrementAndGet(), fields, imageType, image) }
        println("stub: attendance $id (${fields["attendance_type"]}) image $imageType ${image.size} bytes")
        return reply(200, mapOf("status" to "ok", "server_id" to stored.serverId))
    }

    private fun reply(code: Int, body: Map<String, Any?>) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(json.toJson(body))
}
