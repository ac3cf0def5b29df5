package evvirex

/**
 * The app's dependency graph: each feature adds the accessor of its Koin module to it.
 */
object DiGraph
