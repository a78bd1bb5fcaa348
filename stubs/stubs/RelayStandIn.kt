/*
 * Stand-in for the Nevisa relay server, which can't be had here: a small working server on
 * loopback (OkHttp's mockwebserver3) for exactly the calls the app's Relay makes, and the update
 * files its Updater reads. Speech recognition is replaced by reading the uploaded audio's bytes
 * as UTF-8 text. It accepts the one account and password it is made with.
 */
package stubs

import java.io.Closeable
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okio.Buffer
import okio.ByteString

class RelayStandIn(private val account: String, private val password: String) : Dispatcher(), Closeable {
    private val server = MockWebServer()
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    /** Meeting jobs by id, each with its audio's text; and job ids by Idempotency-Key. */
    private val jobs = ConcurrentHashMap<String, String>()
    private val jobKeys = ConcurrentHashMap<String, String>()
    /** Dictations and meetings processed: what the credit call reports as spent. */
    private val spent = AtomicLong()
    /** Each dictation's form fields but the audio, in order received. */
    val dictations = CopyOnWriteArrayList<Map<String, String>>()
    /** Handoff audio uploaded, by meeting id, and the last handoff bundle received. */
    val uploads = ConcurrentHashMap<String, ByteArray>()
    @Volatile var bundle: String? = null
        private set
    /** Runs as each meeting job is received, before it is answered: while the app still waits on its upload. */
    @Volatile var onSubmit: () -> Unit = {}
    /** Update files by name under /nevisa/. */
    private val files = ConcurrentHashMap<String, ByteArray>()

    /** The address to store as the app's server setting. */
    val url: String get() = server.url("/").toString()

    fun start(): RelayStandIn {
        server.dispatcher = this
        server.start(InetAddress.getLoopbackAddress(), 0)
        return this
    }

    override fun close() = server.close()

    /** Publishes a version under /nevisa/: its version.json and its package file. */
    fun publish(versionCode: Int, versionName: String, notes: String, pkg: ByteArray) {
        val name = "nevisa-$versionName.apk"
        files[name] = pkg
        files["version.json"] = buildJsonObject {
            put("versionCode", versionCode); put("versionName", versionName); put("notes", notes)
            put("size", pkg.size); put("file", name)
        }.toString().toByteArray()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.url.encodedPath
        val body = request.body ?: ByteString.EMPTY
        return when {
            path == "/v1/auth/device" -> signIn(Json.parseToJsonElement(body.utf8()).jsonObject)
            path.startsWith("/nevisa/") -> files[path.removePrefix("/nevisa/")]?.let { ok(Buffer().write(it)) }
                ?: error(404, "not_found", "No such file")
            // Upload links carry no token: the link itself is the permission.
            path.startsWith("/upload/") && request.method == "PUT" -> {
                uploads[path.removePrefix("/upload/")] = body.toByteArray()
                ok(Buffer())
            }
            request.headers["Authorization"]?.removePrefix("Bearer ").orEmpty() !in tokens -> error(401, "unauthorized", "Sign in again")
            path == "/v1/dictate" -> dictate(parts(request))
            path == "/v1/jobs" -> submit(request.headers["Idempotency-Key"] ?: UUID.randomUUID().toString(), parts(request))
            path.startsWith("/v1/jobs/") -> poll(path.removePrefix("/v1/jobs/"))
            path == "/v1/data/credit" -> ok(buildJsonObject { put("known", true); put("unlimited", true); put("spentToday", spent.get()) })
            path == "/v1/handoff/audio" -> links(Json.parseToJsonElement(body.utf8()).jsonObject)
            path == "/v1/handoff" && request.method == "PUT" -> {
                bundle = body.utf8()
                println("relay stand-in: handoff bundle received: $bundle")
                ok(buildJsonObject { put("ok", true) })
            }
            else -> error(404, "not_found", "No such call: ${request.method} $path")
        }
    }

    private fun signIn(req: JsonObject): MockResponse {
        if (req.text("account") != account || req.text("password") != password) {
            return error(401, "unauthorized", "Wrong account or password")
        }
        val token = UUID.randomUUID().toString()
        tokens += token
        return ok(buildJsonObject {
            put("token", token); put("account", account); put("device", req.text("device"))
            put("label", req.text("device"))
        })
    }

    /** The audio's text is the transcript; the tone and the dictionary are left to the phone. */
    private fun dictate(parts: Map<String, ByteString>): MockResponse {
        val started = System.nanoTime()
        val text = parts["file"]?.utf8()?.trim().orEmpty()
        dictations += parts.filterKeys { it != "file" }.mapValues { it.value.utf8() }
        spent.incrementAndGet()
        return ok(buildJsonObject {
            put("text", text); put("raw", text); put("ms", (System.nanoTime() - started) / 1_000_000)
        })
    }

    /** One job per Idempotency-Key: the same key gives back the same job, unless that job failed. */
    private fun submit(key: String, parts: Map<String, ByteString>): MockResponse {
        onSubmit()
        val id = jobKeys.compute(key) { _, old ->
            old?.takeIf { jobs[it].orEmpty().isNotEmpty() }
                ?: UUID.randomUUID().toString().also { jobs[it] = parts["file"]?.utf8()?.trim().orEmpty() }
        }!!
        return ok(buildJsonObject { putJsonObject("job") { put("id", id); put("kind", "meeting"); put("status", "pending") } })
    }

    /** A job is done when polled: its digest is worked out from the audio's text; empty audio fails. */
    private fun poll(id: String): MockResponse {
        val text = jobs[id] ?: return error(404, "not_found", "No such job")
        return ok(buildJsonObject {
            putJsonObject("job") {
                put("id", id); put("kind", "meeting")
                if (text.isEmpty()) {
                    put("status", "failed")
                    putJsonObject("error") { put("code", "empty_audio"); put("message", "No speech in the audio"); put("retryable", false) }
                } else {
                    spent.incrementAndGet()
                    put("status", "done")
                    putJsonObject("result") {
                        put("title", text.split(Regex("\\s+")).take(4).joinToString(" "))
                        put("summary", text.substringBefore('\n').split(Regex("(?<=[.!?؟])\\s")).first())
                        put("transcript", text)
                    }
                }
            }
        })
    }

    private fun links(req: JsonObject): MockResponse = ok(buildJsonObject {
        putJsonObject("uploads") {
            for (id in req.getValue("ids").jsonArray.map { it.jsonPrimitive.content }) {
                putJsonObject(id) { put("key", "audio/$id"); put("url", server.url("/upload/$id").toString()) }
            }
        }
    })

    /** The form fields of a multipart body, by name. */
    private fun parts(request: RecordedRequest): Map<String, ByteString> {
        val boundary = request.headers["Content-Type"]?.toMediaType()?.parameter("boundary") ?: return emptyMap()
        val out = HashMap<String, ByteString>()
        MultipartReader(Buffer().write(request.body ?: ByteString.EMPTY), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
                out[name ?: continue] = part.body.readByteString()
            }
        }
        return out
    }

    private fun JsonObject.text(key: String) = get(key)?.jsonPrimitive?.content.orEmpty()

    private fun ok(json: JsonObject) = ok(Buffer().writeUtf8(json.toString()))

    private fun ok(body: Buffer) = MockResponse.Builder().code(200).body(body).build()

    private fun error(code: Int, error: String, message: String) = MockResponse.Builder().code(code).body(
        buildJsonObject { putJsonObject("error") { put("code", error); put("message", message); put("retryable", false) } }.toString(),
    ).build()
}
