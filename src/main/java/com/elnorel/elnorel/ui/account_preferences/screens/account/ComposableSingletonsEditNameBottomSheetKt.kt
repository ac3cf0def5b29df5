package com.elnorel.elnorel.ui.account_preferences.screens.account

import androidx.compose.runtime.Composable

// Slot content that draws nothing
internal val emptyEditNameContent: @Composable () -> Unit = {}
