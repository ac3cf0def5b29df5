/*
 * Shows a loading bottom sheet whose title and message live in Compose mutable state, so
 * renderContent recomposes when they change. onCreate copies the initial texts from the arguments
 * written by create, and setTitleAndMessage replaces them afterwards.
 */
package com.elnorel.elnorel.component.bottom_sheet

import android.os.Bundle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import bottomsheet.BmxLoadingBottomSheet

class LoadingBottomSheet: BaseBottomSheetDialogFragment() {

    /**
     * Empty strings until onCreate or setTitleAndMessage fills them.
     */
    private val titleState = mutableStateOf("")
    private val messageState = mutableStateOf("")

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun renderContent() {
        BmxLoadingBottomSheet(
            title = titleState.value,
            message = messageState.value,
        )
    }

    /**
     * Returns false to the base class hook, so this sheet opts out of being dismissable.
     */
    override fun isDismissable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Text set through setTitleAndMessage before onCreate is overwritten here by the
        // arguments, or by empty strings when no arguments exist.
        titleState.value = arguments?.getString(ARG_TITLE) ?: ""
        messageState.value = arguments?.getString(ARG_MESSAGE) ?: ""
    }

    fun setTitleAndMessage(title: String, message: String) {
        this.titleState.value = title
        this.messageState.value = message
    }

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_MESSAGE = "arg_message"

        fun create(
            title: String,
            message: String,
        ) = LoadingBottomSheet().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
            }
        }
    }
}
