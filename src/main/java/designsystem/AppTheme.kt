package designsystem

/** The app theme under the name that these screens give it. */
typealias AppTheme = theme.AppTheme
typealias AppThemeContainer = theme.AppTheme
