package app.serialization

/** NameAlias under the short name that the models' annotations use. */
typealias c_2 = NameAlias
