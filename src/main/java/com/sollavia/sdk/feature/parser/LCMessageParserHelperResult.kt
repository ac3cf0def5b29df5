/*
 * Result of parsing one peripheral response, handed to TelmerexResponseDelegate; being sealed, its
 * subclasses are exactly Success, Progress and Error, and @Keep stops shrinking from renaming or
 * removing these classes.
 */
package com.sollavia.sdk.feature.parser

import androidx.annotation.Keep

import com.sollavia.sdk.domain.response.AccessStatus
import com.sollavia.sdk.domain.response.Security
import com.sollavia.sdk.domain.response.error.AccessError

@Keep
sealed class LCMessageParserHelperResult {
    @Keep
    data class Success(val params: Security?, val tapGo: Boolean, val status: AccessStatus) :
        LCMessageParserHelperResult()

    @Keep
    data class Progress(val progress: Int?, val currentCount: Int?, val totalCount: Int?) :
        LCMessageParserHelperResult()

    @Keep
    data class Error(val error: AccessError, val tapGo: Boolean) :
        LCMessageParserHelperResult()
}
