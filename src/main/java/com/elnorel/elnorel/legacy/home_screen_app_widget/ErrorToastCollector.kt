/*
 * Turns each error code from a flow into a short toast built from two string resources, using the
 * fragment for strings and context.
 */
package com.elnorel.elnorel.legacy.home_screen_app_widget

import android.widget.Toast
import com.elnorel.elnorel.R
import kotlinx.coroutines.flow.FlowCollector

// Shows an error toast for every non-negative error code emitted by the view model.
internal class ErrorToastCollector(
        private val fragment: SelectUnitFragment
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        showError(value)
    }

    private suspend fun showError(code: Int) {
        // Codes of -1 or lower are ignored; the code's value never appears in the toast text.
        if (code > -1) {
            val something = fragment.getString(R.string.common_something_wrong)
            val pin = fragment.getString(R.string.pin_custom_dialog_fragment_error_body)
            Toast.makeText(fragment.requireContext(), "$something \n $pin", Toast.LENGTH_SHORT).show()
        }
    }
}
