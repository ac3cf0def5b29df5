/*
 * Holds a master code with its credential type, slot and optional time bounds.
 */
package com.tallevo.model.credentials

data class MasterCodeCredential(
    val masterCode: String,
    val type: Credential.Type,
    val slot: Int,
    val start: Long? = 0L,
    val end: Long? = 0L,
    val pinAccessTypes: Int? = 128
)
