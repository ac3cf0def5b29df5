/*
 * Shows a Compose bottom sheet whose title, body and up to two button labels come from the
 * fragment arguments. Those arguments are written by one of two companion factories, as either
 * string resource ids or literal text. The lazy fields read them on first use, and renderContent
 * resolves them and wires the click handlers. Each handler records a result action before closing
 * the sheet, and onDismiss then sends that action to the parent fragment manager under the request
 * key, so a listener registered for that key learns how the sheet was closed.
 */
package com.elnorel.elnorel.component.bottom_sheet

import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import bottomsheet.ConfigurableBottomSheet as BmxConfigurableBottomSheet

class ConfigurableBottomSheet: BaseBottomSheetDialogFragment() {

    // Action reported to the parent fragment once the sheet is dismissed
    private var dismissAction = ACTION_DISMISS

    /**
     * Falls back to the shared REQUEST_KEY only when there are no arguments at all; both factories
     * always store a key, defaulting to REQUEST_KEY, so two sheets left on the default report
     * under the same key.
     */
    private val requestKey by lazy {
        arguments?.getString(ARG_REQUEST_KEY) ?: REQUEST_KEY
    }

    private val title by lazy {
        arguments?.getString(ARG_TITLE)
    }

    private val body by lazy {
        arguments?.getString(ARG_BODY)
    }

    private val primaryButtonTitle by lazy {
        arguments?.getString(ARG_PRIMARY_BUTTON_TITLE)
    }

    private val secondaryButtonTitle by lazy {
        arguments?.getString(ARG_SECONDARY_BUTTON_TITLE)
    }

    /**
     * Zero means no resource. The factories store only nonzero ids, and getInt returns the 0
     * default for a missing key, so a sheet built with createWithText reads 0 for all four ids.
     */
    private val titleRes by lazy {
        arguments?.getInt(ARG_TITLE_RES, 0) ?: 0
    }

    private val bodyRes by lazy {
        arguments?.getInt(ARG_BODY_RES, 0) ?: 0
    }

    private val primaryButtonTitleRes by lazy {
        arguments?.getInt(ARG_PRIMARY_BUTTON_TITLE_RES, 0) ?: 0
    }

    private val secondaryButtonTitleRes by lazy {
        arguments?.getInt(ARG_SECONDARY_BUTTON_TITLE_RES, 0) ?: 0
    }

    /**
     * Each handler sets dismissAction before calling dismiss(), because onDismiss reads this field
     * when it builds the result, so it must already hold the new action by then.
     */
    private fun onPrimaryButtonClick() {
        dismissAction = ACTION_PRIMARY_BUTTON
        dismiss()
    }

    private fun onSecondaryButtonClick() {
        dismissAction = ACTION_SECONDARY_BUTTON
        dismiss()
    }

    private fun onDismissButtonClick() {
        dismissAction = ACTION_DISMISS
        dismiss()
    }

    @OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
    @Composable
    override fun renderContent() {
        // A nonzero resource id wins over literal text. For example, a sheet from
        // createWithResources with only bodyRes set resolves the body from that id and passes a
        // null title, since that factory never stores text.
        val actualTitle = if (titleRes != 0) stringResource(titleRes) else title
        val actualBody = if (bodyRes != 0) stringResource(bodyRes) else body
        val actualPrimaryButtonTitle = if (primaryButtonTitleRes != 0) stringResource(primaryButtonTitleRes) else primaryButtonTitle
        val actualSecondaryButtonTitle = if (secondaryButtonTitleRes != 0) stringResource(secondaryButtonTitleRes) else secondaryButtonTitle

        // A null label yields a null listener, so the shared sheet composable gets no click
        // handler for a button that has no title.
        val onPrimaryClickListener = if (actualPrimaryButtonTitle == null) {
            null
        } else {
            ::onPrimaryButtonClick
        }
        val onSecondaryClickListener = if (actualSecondaryButtonTitle == null) {
            null
        } else {
            ::onSecondaryButtonClick
        }
        BmxConfigurableBottomSheet(
            title = actualTitle,
            message = actualBody,
            primaryLabel = actualPrimaryButtonTitle,
            secondaryLabel = actualSecondaryButtonTitle,
            onPrimary = onPrimaryClickListener,
            onSecondary = onSecondaryClickListener,
            onDismiss = ::onDismissButtonClick,
        )
    }

    /**
     * Any close that does not pass through a button handler keeps the initial ACTION_DISMISS, so
     * the parent still receives an action for it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // parentFragmentManager throws when the fragment is not attached to a manager, so the
        // result is sent only while the fragment is added and is dropped otherwise.
        if (isAdded) {
            parentFragmentManager.setFragmentResult(
                requestKey, Bundle().apply {
                    putString(RESULT_ACTION, dismissAction)
                }
            )
        }
    }

    companion object {
        const val REQUEST_KEY = "ConfigurableBottomSheetResult"

        const val RESULT_ACTION = "action"

        /**
         * Possible values a listener reads from the result Bundle under RESULT_ACTION.
         */
        const val ACTION_DISMISS = "dismiss"
        const val ACTION_PRIMARY_BUTTON = "primary_button"
        const val ACTION_SECONDARY_BUTTON = "secondary_button"

        private const val ARG_REQUEST_KEY = "request_key"
        private const val ARG_TITLE_RES = "title_res"
        private const val ARG_TITLE = "title"
        private const val ARG_BODY_RES = "body_res"
        private const val ARG_BODY = "body"
        private const val ARG_PRIMARY_BUTTON_TITLE_RES = "primary_button_title_res"
        private const val ARG_PRIMARY_BUTTON_TITLE = "primary_button_title"
        private const val ARG_SECONDARY_BUTTON_TITLE_RES = "secondary_button_title_res"
        private const val ARG_SECONDARY_BUTTON_TITLE = "secondary_button_title"

        /**
         * Builds a sheet from string resource ids. An id of 0 is left out of the arguments and
         * counts as absent, and because no text is stored, that element resolves to null.
         */
        fun createWithResources(
            @StringRes titleRes: Int = 0,
            @StringRes bodyRes: Int = 0,
            @StringRes primaryButtonTitleRes: Int = 0,
            @StringRes secondaryButtonTitleRes: Int = 0,
            requestKey: String = REQUEST_KEY,
        ) = ConfigurableBottomSheet().apply {
            arguments = Bundle().apply {
                putString(ARG_REQUEST_KEY, requestKey)
                if (titleRes != 0) {
                    putInt(ARG_TITLE_RES, titleRes)
                }
                if (bodyRes != 0) {
                    putInt(ARG_BODY_RES, bodyRes)
                }
                if (primaryButtonTitleRes != 0) {
                    putInt(ARG_PRIMARY_BUTTON_TITLE_RES, primaryButtonTitleRes)
                }
                if (secondaryButtonTitleRes != 0) {
                    putInt(ARG_SECONDARY_BUTTON_TITLE_RES, secondaryButtonTitleRes)
                }
            }
        }

        /**
         * Builds a sheet from literal text. A null value is left out, so getString returns null
         * for it and, with no resource id stored, the element is passed on as null. A null button
         * title also leaves that button without a listener.
         */
        fun createWithText(
            title: String? = null,
            body: String? = null,
            primaryButtonTitle: String? = null,
            secondaryButtonTitle: String? = null,
            requestKey: String = REQUEST_KEY,
        ) = ConfigurableBottomSheet().apply {
            arguments = Bundle().apply {
                putString(ARG_REQUEST_KEY, requestKey)
                if (title != null) {
                    putString(ARG_TITLE, title)
                }
                if (body != null) {
                    putString(ARG_BODY, body)
                }
                if (primaryButtonTitle != null) {
                    putString(ARG_PRIMARY_BUTTON_TITLE, primaryButtonTitle)
                }
                if (secondaryButtonTitle != null) {
                    putString(ARG_SECONDARY_BUTTON_TITLE, secondaryButtonTitle)
                }
            }
        }
    }
}
