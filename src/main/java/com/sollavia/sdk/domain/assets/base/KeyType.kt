/*
 * Kinds of asset a key can be; MainKey subclasses report one as type.
 */
package com.sollavia.sdk.domain.assets.base

import androidx.annotation.Keep

@Keep
enum class KeyType {
    SUB_VIRTUAL_KEY,
    MULTI_VIRTUAL_KEY,
    PROJECT_MARKER,
    FEEDBACK_FILE,
    CONFIGURATION_FILE,
    SYSTEM_INTO_FILE,
    UNSUPPORTED_ASSET,
    AUDIT_LOGS_FILE,
    UNKNOWN
}
