package com.elnorel.elnorel.ui.account_preferences

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.elnorel.elnorel.ui.account_preferences.screens.preferences.PreferencesScreen

// Destination content for the preferences route
internal val ComposableSingletonsAccountPreferencesFragmentKt: @Composable (NavBackStackEntry) -> Unit =
    { navBackStackEntry: NavBackStackEntry ->
        PreferencesScreen()
    }
