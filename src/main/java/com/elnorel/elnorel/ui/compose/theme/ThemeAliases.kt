package com.elnorel.elnorel.ui.compose.theme

/**
 * Names under which this folder's screens reach the app's theme, [theme.AppTheme]: `AppTheme { }`
 * wraps a screen, `AppTheme.colors`, `.typography`, `.dimensions` give its values. The theme that
 * this folder held (Theme.kt, Color.kt and the rest) repeats app/theme and stays out of the build.
 */
typealias AppTheme = theme.AppTheme
typealias BaseTheme = theme.AppTheme
typealias MainTheme = theme.AppTheme
typealias ComposeTheme = theme.AppTheme
typealias BmxTheme = theme.AppTheme
typealias Theme = theme.AppTheme
typealias ThemeContainer = theme.AppTheme
typealias ApplicationTheme = theme.AppTheme
typealias AppComposeTheme = theme.AppTheme
typealias ButterflyTheme = theme.AppTheme
