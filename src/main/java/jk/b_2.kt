package jk

/** Moshi's field-name annotation under the name that these data classes give it. */
typealias b_2 = com.squareup.moshi.Json
