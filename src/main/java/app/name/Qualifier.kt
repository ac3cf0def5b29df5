package app.name

import org.koin.core.qualifier.TypeQualifier

/** A qualifier named after a class. */
typealias ClassDescriptor = TypeQualifier
