package net.belrorio.nativeapp.data.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * One Preferences DataStore per process for the session, kept in the app's files.
 */
val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "belrorio_session")
