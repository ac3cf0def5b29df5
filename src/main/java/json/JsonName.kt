package json

/** Moshi's field-name annotation under the names that the data classes give it. */
typealias JsonName = com.squareup.moshi.Json
typealias JsonField = com.squareup.moshi.Json
