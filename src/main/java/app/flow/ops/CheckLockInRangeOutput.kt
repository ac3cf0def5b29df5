package app.flow.ops

import com.assaabloy.partner_sdk.external.error.UniteException

/**
 * Defaults give an empty scan with no error; entries may be null.
 */
data class CheckLockInRangeOutput(
    val listLockScanned: List<Any?> = emptyList(),
    val error: UniteException? = null
)
