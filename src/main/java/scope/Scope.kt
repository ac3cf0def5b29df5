package scope

/** Koin's scope under the name that these classes give it. */
typealias Scope = org.koin.core.scope.Scope
