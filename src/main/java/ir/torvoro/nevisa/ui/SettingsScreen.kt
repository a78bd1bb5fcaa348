package ir.torvoro.nevisa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.data.SettingsStore
import ir.torvoro.nevisa.handoff.HandoffState
import ir.torvoro.nevisa.net.Credit
import ir.torvoro.nevisa.update.UpdateCard
import kotlinx.coroutines.launch

/** The Settings tab: server, account, credit, languages, handoff to the computer, updates. */
@Composable
fun SettingsScreen(graph: Graph) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings by graph.settings.flow.collectAsStateWithLifecycle(initialValue = null)
    val handoff by graph.handoff.state.collectAsStateWithLifecycle()
    val s = settings ?: return
    // The fields keep what is typed, seeded once from the store; each change is stored at once.
    var url by remember { mutableStateOf(s.serverUrl) }
    var ip by remember { mutableStateOf(s.serverIp) }
    val account = remember { mutableStateOf(s.account) }
    val password = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val credit = remember { mutableStateOf<Credit?>(null) }
    // Asked again whenever the token changes: after signing in, and cleared after signing out.
    LaunchedEffect(s.token) { credit.value = if (s.signedIn) runCatching { graph.relay.credit() }.getOrNull() else null }

    Column(
        Modifier.statusBarsPadding().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("تنظیمات", style = MaterialTheme.typography.headlineMedium)
        Card("سرور") {
            OutlinedTextField(url, { url = it; scope.launch { saveBaseUrl(graph, it) } }, Modifier.fillMaxWidth(),
                label = { Text("نشانی سرور") }, singleLine = true)
            OutlinedTextField(ip, { ip = it; scope.launch { graph.settings.update { cur -> cur.copy(serverIp = it) } } }, Modifier.fillMaxWidth(),
                label = { Text("IP سرور (اختیاری)") }, singleLine = true)
        }
        Card("حساب") {
            OutlinedTextField(account.value, { account.value = it; scope.launch { saveAccount(graph, it) } }, Modifier.fillMaxWidth(),
                label = { Text("حساب") }, singleLine = true)
            if (s.signedIn) {
                Text("وارد شده‌اید: ${s.label.ifBlank { s.account }}")
                credit.value?.let { c ->
                    Text(
                        if (!c.known) "اعتبار نامعلوم" else if (c.unlimited) "اعتبار: نامحدود" else "اعتبار: ${c.balance ?: 0}",
                        color = MaterialTheme.colorScheme.primary,
                    )
                    Text("مصرف امروز: ${c.spentToday}", style = MaterialTheme.typography.bodySmall)
                }
                OutlinedButton(onClick = { scope.launch { clearCredentials(graph, credit) } }) { Text("خروج") }
            } else {
                OutlinedTextField(password.value, { password.value = it }, Modifier.fillMaxWidth(), label = { Text("رمز") },
                    singleLine = true, visualTransformation = PasswordVisualTransformation())
                Button(
                    enabled = !busy.value && account.value.isNotBlank() && password.value.isNotEmpty(),
                    onClick = { busy.value = true; scope.launch { deviceLoginAndStore(graph, account, password, context, busy) } },
                ) { Text("ورود") }
            }
        }
        Card("زبان") {
            Text("دیکته", style = MaterialTheme.typography.bodySmall)
            Choices(SettingsStore.LANGUAGES, s.lang) { l -> scope.launch { graph.settings.update { it.copy(lang = l) } } }
            Text("جلسه‌ها", style = MaterialTheme.typography.bodySmall)
            Choices(SettingsStore.LANGUAGES, s.meetingLang) { l -> scope.launch { graph.settings.update { it.copy(meetingLang = l) } } }
        }
        Card("انتقال به کامپیوتر") {
            when (val h = handoff) {
                HandoffState.Idle -> Text("واژه‌ها، میان‌برها، سبک‌ها و جلسه‌ها با صدایشان به نویسای کامپیوتر فرستاده می‌شوند.",
                    style = MaterialTheme.typography.bodySmall)
                is HandoffState.Working -> {
                    Text(h.step)
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
                is HandoffState.Done -> Text(
                    "فرستاده شد: ${h.words} واژه، ${h.snippets} میان‌بر، ${h.meetings} جلسه" +
                        if (h.audioMissed > 0) "؛ صدای ${h.audioMissed} جلسه نرسید" else "",
                )
                is HandoffState.Failed -> Text("نشد: ${h.message}", color = MaterialTheme.colorScheme.error)
            }
            Button(
                enabled = s.signedIn && handoff !is HandoffState.Working,
                onClick = { scope.launch { sendHandoff(graph) } },
            ) { Text("فرستادن به کامپیوتر") }
        }
        UpdateCard(graph.updater, always = true)
    }
}

@Composable
private fun Card(title: String, content: @Composable ColumnScope.() -> Unit) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

/** One chip per option, the current one selected. */
@Composable
private fun Choices(options: List<String>, current: String, onPick: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { o -> FilterChip(selected = o == current, onClick = { onPick(o) }, label = { Text(o) }) }
    }
}
