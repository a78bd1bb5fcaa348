/*
 * Wraps the relay's HTTP endpoints as suspend functions. Each one reads the current settings,
 * builds an OkHttp request against a URL derived from them, and decodes the JSON reply.
 * Authenticated calls go through signed(), which rejects a blank token before any request is
 * built, and then auth() adds the bearer header. send() runs each call with an optional timeout
 * and turns a non-success status into a RelayException. upload() alone bypasses send() and the
 * settings.
 */
package ir.torvoro.nevisa.net

import ir.torvoro.nevisa.data.Settings
import ir.torvoro.nevisa.data.SettingsStore
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Typed HTTP surface of the relay. Errors decode to [RelayException] carrying the structured
 * `error` envelope.
 */
class Relay(private val settings: SettingsStore, private val http: HttpProvider) {

    /**
     * Unknown reply fields are ignored when decoding. With explicitNulls off, null properties are
     * omitted when encoding, and missing nullable keys decode as null.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
    private val audioType = "audio/aac".toMediaType()
    private val jsonType = "application/json".toMediaType()

    private suspend fun server(): Settings = settings.current()

    private fun url(s: Settings, path: String): HttpUrl {
        val base = s.serverUrl.trimEnd('/').toHttpUrl()
        // A non-blank serverIp replaces only the host of serverUrl, so the scheme, port and any
        // base path segments are kept. The endpoint path is appended after them.
        val withIp = if (s.serverIp.isNotBlank()) base.newBuilder().host(s.serverIp).build() else base
        return withIp.newBuilder().addPathSegments(path).build()
    }

    /** Execute with an optional per-call timeout, parsing the error envelope on failure. */
    private suspend fun send(req: Request, timeoutSecs: Long = 0): String {
        val call = http.client().newCall(req)
        // A timeoutSecs of 0 keeps the client's own limits. A positive value bounds the whole
        // call, including reading the body.
        if (timeoutSecs > 0) call.timeout().timeout(timeoutSecs, TimeUnit.SECONDS)
        call.await().use { resp ->
            val text = resp.body.string()
            if (!resp.isSuccessful) {
                // The body is read before the status check so it can be parsed here. A body that
                // is not a valid envelope becomes null, and each field then falls back. For
                // example, a 503 with a non-JSON page gives code "http_503", message "HTTP 503"
                // and retryable true, while a 404 gives retryable false.
                val env = runCatching { json.decodeFromString(ErrorEnvelope.serializer(), text).error }.getOrNull()
                throw RelayException(
                    code = env?.code ?: "http_${resp.code}",
                    message = env?.message ?: "HTTP ${resp.code}",
                    retryable = env?.retryable ?: (resp.code >= 500 || resp.code == 429),
                    status = resp.code,
                )
            }
            return text
        }
    }

    /** Current settings; throws if there's no bearer token. */
    private suspend fun signed(): Settings {
        val s = server()
        // The token check comes before any request is built, so a missing login fails without
        // network traffic.
        if (s.token.isBlank()) throw RelayException("no_token", "ابتدا وارد حساب شوید", false)
        return s
    }

    private fun Request.Builder.auth(s: Settings) = header("Authorization", "Bearer ${s.token}")

    // ── Auth ────────────────────────────────────────────────────────────────
    suspend fun deviceLogin(account: String, password: String, device: String): DeviceLogin {
        val s = server()
        val body = json.encodeToString(
            DeviceLoginRequest.serializer(), DeviceLoginRequest(account, password, device),
        ).toRequestBody(jsonType)
        val req = Request.Builder().url(url(s, "v1/auth/device")).post(body).build()
        // Login is the only call here that uses server() instead of signed(), since no token
        // exists yet.
        return json.decodeFromString(DeviceLogin.serializer(), send(req, 30))
    }

    // ── Dictation (sync) ─────────────────────────────────────────────────────
    // One multipart: meta fields (lists JSON-encoded) + the audio part, with a 70 s timeout.
    suspend fun dictate(
        audio: File, lang: String, style: String, kind: String,
        context: String?, dictionary: List<DictWord>, snippets: List<String>,
    ): DictateResponse {
        val s = signed()
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("lang", lang)
            .addFormDataPart("style", style)
            .addFormDataPart("kind", kind)
        // Blank context and empty lists are left out of the form entirely rather than sent as
        // empty fields.
        if (!context.isNullOrBlank()) form.addFormDataPart("context", context)
        // Only the first 300 dictionary words and the first 100 snippets are sent, each list as
        // one JSON-encoded field.
        if (dictionary.isNotEmpty()) form.addFormDataPart(
            "dictionary", json.encodeToString(ListSerializer(DictWord.serializer()), dictionary.take(300)),
        )
        if (snippets.isNotEmpty()) form.addFormDataPart(
            "snippets", json.encodeToString(ListSerializer(String.serializer()), snippets.take(100)),
        )
        form.addFormDataPart("file", "dictation.aac", audio.asRequestBody(audioType))
        val req = Request.Builder().url(url(s, "v1/dictate")).auth(s).post(form.build()).build()
        return json.decodeFromString(DictateResponse.serializer(), send(req, timeoutSecs = 70))
    }

    // ── Meetings (async jobs) ────────────────────────────────────────────────
    suspend fun submitMeeting(audio: File, lang: String, title: String, idempotencyKey: String): JobDto {
        val s = signed()
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("kind", "meeting")
            .addFormDataPart("params", json.encodeToString(
                MeetingParams.serializer(), MeetingParams(lang, title),
            ))
            .addFormDataPart("file", "meeting.aac", audio.asRequestBody(audioType))
            .build()
        // The caller supplies the Idempotency-Key, so repeating a submission can reuse the same
        // value. The 600 s timeout covers uploading the whole meeting file.
        val req = Request.Builder().url(url(s, "v1/jobs")).auth(s)
            .header("Idempotency-Key", idempotencyKey).post(form).build()
        return json.decodeFromString(JobEnvelope.serializer(), send(req, 600)).job
    }

    /** One long-poll step (`wait=25`) with a 40 s timeout. */
    suspend fun job(id: String): JobDto {
        val s = signed()
        // The 40 s call timeout is longer than the 25 s wait asked of the server, so a full wait
        // does not time out on the client side.
        val req = Request.Builder()
            .url(url(s, "v1/jobs/$id").newBuilder().addQueryParameter("wait", "25").build())
            .auth(s).get().build()
        return json.decodeFromString(JobEnvelope.serializer(), send(req, 40)).job
    }

    suspend fun credit(): Credit {
        val s = signed()
        val req = Request.Builder().url(url(s, "v1/data/credit")).auth(s).get().build()
        return json.decodeFromString(Credit.serializer(), send(req, 30))
    }

    // ── Recording handoff (bulk) ─────────────────────────────────────────────
    suspend fun handoffAudioLinks(ids: List<String>): Map<String, UploadLink> {
        val s = signed()
        val body = json.encodeToString(AudioLinksRequest.serializer(), AudioLinksRequest(ids)).toRequestBody(jsonType)
        val req = Request.Builder().url(url(s, "v1/handoff/audio")).auth(s).post(body).build()
        // Only the uploads map from the reply is returned to the caller.
        return json.decodeFromString(AudioLinks.serializer(), send(req, 30)).uploads
    }

    /** PUT one audio file straight to its upload link, with a long timeout. */
    suspend fun upload(link: String, file: File) {
        // The link is used exactly as given, with no auth header and no serverUrl or serverIp
        // rewriting, so it must be a full URL.
        val req = Request.Builder().url(link).put(file.asRequestBody(audioType)).build()
        val call = http.client().newCall(req)
        call.timeout().timeout(900, TimeUnit.SECONDS)
        // A failure here throws a plain IOException carrying the status, not a RelayException, and
        // the response body is never read.
        call.await().use { if (!it.isSuccessful) throw IOException("upload HTTP ${it.code}") }
    }

    suspend fun putHandoff(bundle: HandoffBundle) {
        val s = signed()
        val body = json.encodeToString(HandoffBundle.serializer(), bundle).toRequestBody(jsonType)
        val req = Request.Builder().url(url(s, "v1/handoff")).auth(s).put(body).build()
        // The reply body is discarded, so only failures reach the caller, as a RelayException from
        // send().
        send(req, 120)
    }
}
