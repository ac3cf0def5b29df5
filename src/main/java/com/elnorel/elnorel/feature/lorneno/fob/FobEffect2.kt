/*
 * Declares two one-off outputs, each carrying its fob: a block confirmation dialog and a block
 * success sheet.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.BmxFob

sealed interface FobEffect2 {
    data class ShowBlockFobConfirmationDialog(val fob: BmxFob) : FobEffect2
    data class ShowBlockSuccessInfoSheet(val fob: BmxFob) : FobEffect2
}
