/*
 * Dialog that shows a title, an optional body and an optional PIN, with an OK button that
 * dismisses it. configure stores the texts in fields, onCreateView inflates the layout and fills
 * or hides each view from those fields, and onResume sets the dialog width from the display size.
 */
package com.elnorel.elnorel.legacy.preferences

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

    private lateinit var titleView: TextView
    private lateinit var bodyView: TextView
    private lateinit var pinView: TextView
    private lateinit var button: Button
    private lateinit var dialogView: View

    private var title: String = ""
    private var bodyText: String? = null
    private var pin: String? = null

    /**
     * Returns this so it can be chained. It must run before the view is created, because
     * onCreateView reads these fields.
     */
    fun configure(title: String, bodyText: String? = null, pin: String? = null): PinCustomDialogFragment {
        this.title = title
        this.bodyText = bodyText
        this.pin = pin
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialogView = inflater.inflate(R.layout.custom_pin_dialog, null)
        titleView = dialogView.findViewById(R.id.tv_title)
        bodyView = dialogView.findViewById(R.id.tv_body)
        pinView = dialogView.findViewById(R.id.tv_pin)
        button = dialogView.findViewById(R.id.bt_ok)

        titleView.text = title
        // A null body hides the body view instead of showing empty text.
        if (bodyText != null)
            bodyView.text = bodyText
        else
            bodyView.visibility = View.GONE

        // Shows the first six PIN characters grouped in pairs
        if(pin != null && pin!!.length > 5){
            // For pin "123456789" this shows "12 34 56". A PIN shorter than six characters hides
            // the view.
            pinView.text = "" + pin!![0] + pin!![1] + " " + pin!![2] + pin!![3] + " " + pin!![4] + pin!![5]
        } else {
            pinView.visibility = View.GONE
        }

        button.setOnClickListener { dismiss() }

        return dialogView
    }

    override fun onResume() {
        super.onResume()
        val wm = activity?.windowManager
        val d = wm?.defaultDisplay
        val size = Point()
        d?.getSize(size)
        // The width is 80% of the display width. For example, a 1080 px display gives 864 px.
        dialogView.layoutParams.width = (size.x * 0.8f).toInt()
    }

}
