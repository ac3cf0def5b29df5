package app.name

import org.koin.core.qualifier.TypeQualifier

/** Koin's qualifier, under the names that the app's code gives it. */
typealias Qualifier = org.koin.core.qualifier.Qualifier

typealias CallerName = org.koin.core.qualifier.Qualifier

/** A qualifier named after a class. */
typealias ClassDescriptor = TypeQualifier
