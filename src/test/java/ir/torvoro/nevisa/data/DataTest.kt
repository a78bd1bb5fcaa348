package ir.torvoro.nevisa.data

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import ir.torvoro.nevisa.TestApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {
    @Test
    fun settingsSurviveARestartWithTheTokenSealed() = TestApp(signIn = false).use { t ->
        runBlocking {
            t.graph.settings.update { it.copy(token = "tok-123", label = "Pixel نویسا", account = "sara", lang = "en") }
            val stored = t.app.store.data.first()[stringPreferencesKey("token_sealed")].orEmpty()
            assertFalse(stored.isEmpty() || stored.contains("tok-123"))
            // A new store over the same DataStore is what the app reads after a restart.
            val again = SettingsStore(t.app).current()
            assertEquals(listOf("tok-123", "Pixel نویسا", "sara", "en"), listOf(again.token, again.label, again.account, again.lang))
            // Editing another field keeps the sealed token as it was.
            t.graph.settings.update { it.copy(lang = "fa") }
            assertEquals(stored, t.app.store.data.first()[stringPreferencesKey("token_sealed")])
            t.graph.settings.update { it.copy(token = "") }
            assertFalse(SettingsStore(t.app).current().signedIn)
        }
    }

    @Test
    fun legacyAddressMovesToTheDefaultAndTheIpPinsTheHost() = TestApp(signIn = false).use { t ->
        runBlocking {
            t.app.store.edit {
                it[stringPreferencesKey("server_url")] = "https://legacy.example:7443"
                it[stringPreferencesKey("server_ip")] = "10.0.0.9"
            }
            val s = t.graph.settings.current()
            assertEquals(SettingsStore.DEFAULT_URL to SettingsStore.DEFAULT_IP, s.serverUrl to s.serverIp)
            assertEquals(mapOf("relay.example" to "127.0.0.1"), s.copy(serverUrl = "https://relay.example/api", serverIp = "127.0.0.1").pins)
            assertEquals(emptyMap<String, String>(), s.pins)
        }
    }

    @Test
    fun meetingQueriesSelectByStatus() = TestApp(signIn = false).use { t ->
        runBlocking {
            val dao = t.graph.db.meetings()
            val statuses = listOf(MeetingStatus.RECORDING, MeetingStatus.PENDING, MeetingStatus.PROCESSING, MeetingStatus.DONE, MeetingStatus.FAILED)
            statuses.forEachIndexed { i, s ->
                dao.upsert(MeetingEntity(id = s, startedAt = i.toLong(), audioPath = "meetings/$s.aac", status = s, createdAt = i.toLong(), updatedAt = 0))
            }
            assertEquals(listOf(MeetingStatus.RECORDING), dao.recording().map { it.id })
            assertEquals(statuses.take(3).toSet(), dao.unfinished().map { it.id }.toSet())
            assertEquals(statuses.reversed(), dao.observeAll().first().map { it.id })
            dao.upsert(dao.get(MeetingStatus.DONE)!!.copy(jobId = "j1", title = "t"))
            assertEquals("j1" to "t", dao.get(MeetingStatus.DONE)!!.let { it.jobId to it.title })
            assertEquals(5, dao.all().size)
            dao.delete(MeetingStatus.FAILED)
            assertEquals(null, dao.observe(MeetingStatus.FAILED).first())
            assertNotEquals(null, dao.observe(MeetingStatus.DONE).first())
        }
    }
}
