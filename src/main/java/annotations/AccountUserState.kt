package annotations

/**
 * Marker on a type that the app's callers still receive while a newer form replaces it. It has
 * no members and nothing reads it at run time.
 */
@MustBeDocumented
@Target(AnnotationTarget.CLASS)
annotation class AccountUserState
