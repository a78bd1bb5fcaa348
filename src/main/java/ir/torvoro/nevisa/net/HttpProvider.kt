package ir.torvoro.nevisa.net

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.coroutines.executeAsync

/**
 * Gives OkHttp clients that share one connection pool. Each client asks [pins] afresh, so a
 * changed server IP applies from the next call on.
 */
class HttpProvider(private val pins: suspend () -> Map<String, String>) {
    private val base = OkHttpClient()

    suspend fun client(): OkHttpClient = base.newBuilder().dns(PinnedDns(pins())).build()
}

/** Runs the call without blocking a thread; cancelling the coroutine cancels the call. */
suspend fun Call.await(): Response = executeAsync()
