/*
 * Checks how relay failures reach callers as RelayException, compared through code, message,
 * retryable and setup. The cases cover a wrong-password login and an error envelope from a mock
 * server. They also cover a body that is not an envelope, which falls back to the status, and a
 * call with no token, which is refused before any request is made.
 */
package ir.torvoro.nevisa.net

import ir.torvoro.nevisa.TestApp
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelayTest {
    /**
     * Runs one suspending relay call and expects a RelayException. It returns the four fields as a
     * list so each case is a single comparison.
     */
    private fun TestApp.failure(call: suspend Relay.() -> Unit) =
        assertThrows(RelayException::class.java) { runBlocking { graph.relay.call() } }.let {
            listOf(it.code, it.message, it.retryable, it.setup)
        }

    @Test
    fun relayErrorsReachTheCallerAsRelayException() = TestApp(signIn = false).use { t ->
        // The stand-in's envelope: a wrong password is a setup error.
        assertEquals(
            listOf("unauthorized", "Wrong account or password", false, true),
            t.failure { deviceLogin(TestApp.ACCOUNT, "wrong", "test") },
        )
        MockWebServer().use { server ->
            server.enqueue(MockResponse.Builder().code(402).body("""{"error":{"code":"no_credit","message":"اعتبار تمام شد"}}""").build())
            server.enqueue(MockResponse.Builder().code(503).body("down").build())
            server.start()
            // Points the relay at the mock server and gives it a token, so the call gets past the
            // token check and reaches the enqueued responses.
            runBlocking { t.graph.settings.update { it.copy(serverUrl = server.url("/").toString(), token = "t") } }
            // 402 is a setup error whatever the code; a body that is no envelope falls back to the status.
            assertEquals(listOf("no_credit", "اعتبار تمام شد", false, true), t.failure { credit() })
            // The second enqueued response, a plain 503, becomes code "http_503" and is marked
            // retryable, not setup.
            assertEquals(listOf("http_503", "HTTP 503", true, false), t.failure { credit() })
        }
    }

    @Test
    fun aCallWithoutATokenIsRefusedBeforeAnyRequest() = TestApp(signIn = false).use { t ->
        MockWebServer().use { server ->
            server.start()
            runBlocking { t.graph.settings.update { it.copy(serverUrl = server.url("/").toString()) } }
            // The server URL is set but the token is left empty, so the call fails as no_token
            // with the sign-in message.
            assertEquals(listOf("no_token", "ابتدا وارد حساب شوید", false, true), t.failure { credit() })
            // A request count of zero shows the refusal happens before any network traffic.
            assertEquals(0, server.requestCount)
        }
    }
}
