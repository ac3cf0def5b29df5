/*
 * Holds the error code and text stored in the error_type_code and error_text columns.
 */
package com.sollavia.sdk.core.local.logsdb.model

data class SollaviaErrorDB(val errorTypeCode: String, val text: String)
