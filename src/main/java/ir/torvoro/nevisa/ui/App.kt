package ir.torvoro.nevisa.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import ir.torvoro.nevisa.Graph
import ir.torvoro.nevisa.MainActivity

/** Root of the app: navigation only. Everything else lives in the screens. */
@Composable
fun App(
    graph: Graph,
    requestMic: () -> Unit,
    /** One-shot deep link ("styles" opens the styles screen). */
    open: String? = null,
    onOpened: () -> Unit = {},
) {
    val navController = rememberNavController()
    // Null until the NavHost sets its graph; selected is then null and the bar stays hidden.
    val current = navController.currentBackStackEntryAsState().value?.destination
    // Sub-screens (meeting, styles) have no route in the bar; they hide it.
    val selected = Tab.entries.firstOrNull { current?.hasRoute(it.route::class) == true }

    // Deep links: "styles" opens the styles screen; onOpened marks the link
    // as handled.
    // current is null until the NavHost, composed later inside the Scaffold, sets its graph;
    // navigating before that throws, so the link waits for it.
    LaunchedEffect(open, current != null) {
        if (current == null) return@LaunchedEffect
        if (open == MainActivity.OPEN_STYLES) {
            // launchSingleTop keeps a repeated link from stacking a second styles screen when it
            // is already on top.
            navController.navigate(StylesRoute) { launchSingleTop = true }
        }
        // Any non-null link is acknowledged, even an unrecognised one, so the caller can clear it.
        // The effect is keyed on open, so an uncleared value would not fire again.
        if (open != null) onOpened()
    }

    Scaffold(
        // The scaffold reports no content insets; screens handle their own.
        contentWindowInsets = WindowInsets(0),
        bottomBar = {
            if (selected != null) {
                NavigationBar {
                    Tab.entries.forEach { tab ->
                        NavigationBarItem(
                            selected = tab == selected,
                            onClick = {
                                navController.navigate(tab.route) {
                                    // Let each tab keep its scroll position.
                                    popUpTo<DictationRoute> { saveState = true }
                                    // Tapping the tab already shown reuses its entry instead of
                                    // pushing a copy.
                                    launchSingleTop = true
                                    // Brings back the state saved by popUpTo when a tab is
                                    // revisited.
                                    restoreState = true
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(tab.label) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        val back: () -> Unit = { navController.popBackStack() }
        // The scaffold only yields the tab bar's space.
        NavHost(
            navController,
            startDestination = DictationRoute,
            modifier = Modifier.padding(padding).consumeWindowInsets(padding),
        ) {
            // Start destination and popUpTo target, so it stays at the bottom of the stack
            // whichever tab is shown.
            composable<DictationRoute> {
                DictationScreen(
                    graph,
                    requestMic,
                    openStyles = { navController.navigate(StylesRoute) },
                    openDictionary = { navController.navigate(DictionaryRoute) },
                    openSnippets = { navController.navigate(SnippetsRoute) },
                )
            }
            composable<MeetingsRoute> {
                MeetingsScreen(
                    graph,
                    requestMic,
                    open = { id -> navController.navigate(MeetingRoute(id)) },
                )
            }
            composable<SettingsRoute> { SettingsScreen(graph) }
            // The id comes from the typed route that open builds in MeetingsRoute.
            composable<MeetingRoute> { entry ->
                MeetingScreen(graph, entry.toRoute<MeetingRoute>().id, back)
            }
            composable<StylesRoute> { StylesScreen(graph, back) }
            composable<DictionaryRoute> { DictionaryScreen(graph, back) }
            composable<SnippetsRoute> { SnippetsScreen(graph, back) }
        }
    }
}
