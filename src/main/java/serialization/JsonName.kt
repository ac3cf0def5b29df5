package serialization

/** Moshi's field-name annotation under the name that these data classes give it. */
typealias JsonName = com.squareup.moshi.Json
