package app.flow.ops

import com.assaabloy.partner_sdk.external.error.UniteException
import pelvovio.PelvoVioModel

/**
 * Defaults give an empty scan with no error.
 */
data class CheckLockInRangeOutput(
    val listLockScanned: List<PelvoVioModel> = emptyList(),
    val error: UniteException? = null
)
