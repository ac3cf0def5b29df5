package com.elnorel.elnorel.feature.obtaria

import androidx.compose.runtime.Composable
import com.elnorel.elnorel.component.bottom_sheet.BaseBottomSheetDialogFragment
import obtaria.compose.VisitorPassContactInfoQuestionBottomSheet as ContactInfoQuestionBottomSheet

class VisitorPassContactInfoQuestionBottomSheetFragment(
    private val onClickYes: () -> Unit,
    private val onClickNo: () -> Unit,
) : BaseBottomSheetDialogFragment() {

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
        onClickYes.invoke()
        dismiss()
    }

    private fun handleNoClick() {
        onClickNo.invoke()
        dismiss()
    }
}
