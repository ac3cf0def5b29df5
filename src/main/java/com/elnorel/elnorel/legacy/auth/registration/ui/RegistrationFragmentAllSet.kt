/*
 * Shows the final registration dialog. Once it is dismissed, by the continue button or any other
 * way, it finishes the host activity and opens TabActivity as the root of a new task.
 */
package com.elnorel.elnorel.legacy.auth.registration.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.activities.TabActivity

class RegistrationFragmentAllSet : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_registration_all_set, container, false)
        // The click goes through onContinueClicked and dismissDialog to dismiss, so navigation
        // happens in onDismiss and not here.
        inflate.findViewById<TextView>(R.id.continue_bt).setOnClickListener { onContinueClicked(this, it) }
        return inflate
    }

    private fun onContinueClicked(fragment: RegistrationFragmentAllSet, view: View) {
        fragment.dismissDialog()
    }

    private fun dismissDialog() {
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Returns before super when the fragment has no activity, since the steps below need a
        // context and an activity to finish.
        if(activity == null) return
        super.onDismiss(dialog)
        val intent = Intent(context, TabActivity::class.java)
        activity?.finish()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
