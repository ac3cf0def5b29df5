package app.prefs

/** The repository module registers the colour-mode store under this name. */
typealias PreferencesRepository = app.theme2.ColorModeRepository
