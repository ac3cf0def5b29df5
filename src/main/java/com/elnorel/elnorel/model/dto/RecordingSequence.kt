package com.elnorel.elnorel.model.dto

/**
 * A camera's recordings around a requested moment: the file that holds it and its neighbours
 * (empty or null at either end), and whether a recording matched the moment.
 */
data class RecordingSequence(
    val previousFilename: String?,
    val currentFilename: String,
    val nextFilename: String?,
    val hasMatch: Boolean,
)
