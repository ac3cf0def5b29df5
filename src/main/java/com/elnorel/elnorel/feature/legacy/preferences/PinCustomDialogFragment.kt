/*
 * Shows a dialog with a title, an optional body and an optional six-digit PIN, closed by an OK
 * button. The three text fields are read when the view is created, so they must be set before
 * then. The view is widened to 80% of the display when the fragment resumes.
 */
package com.elnorel.elnorel.feature.legacy.preferences

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.elnorel.elnorel.R

class PinCustomDialogFragment : DialogFragment() {
    private var title: String = ""
    private var bodyText: String? = null
    private var pin: String? = null
    private lateinit var dialogView: View
    private lateinit var button: Button
    private lateinit var tvPin: TextView
    private lateinit var titleTv: TextView
    private lateinit var body: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialogView = inflater.inflate(R.layout.custom_pin_dialog, null)
        titleTv = dialogView.findViewById(R.id.tv_title)!!
        body = dialogView.findViewById(R.id.tv_body)!!
        tvPin = dialogView.findViewById(R.id.tv_pin)!!
        button = dialogView.findViewById(R.id.bt_ok)!!
        titleTv.text = title
        // A null body hides its TextView instead of leaving an empty gap.
        if (bodyText != null) {
            body.text = bodyText
        } else {
            body.visibility = View.GONE
        }
        // Shows the pin as three pairs of digits
        if (pin != null && pin!!.length > 5) {
            tvPin.text = "" + pin!![0] + pin!![1] + " " + pin!![2] + pin!![3] + " " + pin!![4] + pin!![5]
        } else {
            tvPin.visibility = View.GONE
        }

        button.setOnClickListener { onCloseClicked(this@PinCustomDialogFragment, it) }

        return dialogView
    }

    override fun onResume() {
        super.onResume()
        val defaultDisplay = activity?.windowManager?.defaultDisplay
        val dm = Point()
        defaultDisplay?.getSize(dm)
        // The width is taken from the activity's display, e.g. 1080 px gives 864; with no
        // activity, the point stays 0 and the width becomes 0.
        dialogView.layoutParams.width = (dm.x * 0.8f).toInt()
    }

    private fun onCloseClicked(fragment: PinCustomDialogFragment, view: View) {
        fragment.dismiss()
    }
}
