package ir.torvoro.nevisa.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's Preferences DataStore: one per process, which [SettingsStore] reads and writes. */
val Context.store: DataStore<Preferences> by preferencesDataStore(name = "settings")
