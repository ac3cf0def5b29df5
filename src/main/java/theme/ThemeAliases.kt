package theme

/** Other names under which screens reach [AppTheme]. */
typealias ThemeAccessor = AppTheme
typealias AppThemeAccessor = AppTheme
typealias BmxTheme = AppTheme
typealias ButterflyTheme = AppTheme
typealias ThemeTokens = AppTheme
typealias AppStyle = AppTheme
