package com.elnorel.elnorel.feature.obtaria

import android.os.Bundle
import androidx.compose.runtime.Composable
import com.elnorel.elnorel.component.bottom_sheet.BaseBottomSheetDialogFragment
import obtaria.compose.VisitorPassContactInfoQuestionBottomSheet as ContactInfoQuestionBottomSheet

class VisitorPassContactInfoQuestionBottomSheetFragment(
    private val onClickYes: (() -> Unit)? = null,
    private val onClickNo: (() -> Unit)? = null,
) : BaseBottomSheetDialogFragment() {

    /**
     * Rebuilt by the fragment manager (after a rotation or a process restart), the sheet has no
     * callbacks to report the answer to, so it closes without showing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onClickYes == null || onClickNo == null) {
            showsDialog = false
            dismiss()
        }
    }

    companion object

    @Composable
    override fun renderContent() {
        ContactInfoQuestionBottomSheet(
            onClickYes = ::handleYesClick,
            onClickNo = ::handleNoClick
        )
    }

    /**
     * Each handler runs the caller's callback first and then closes the sheet, so either answer
     * both reports the choice and dismisses.
     */
    private fun handleYesClick() {
        onClickYes?.invoke()
        dismiss()
    }

    private fun handleNoClick() {
        onClickNo?.invoke()
        dismiss()
    }
}
