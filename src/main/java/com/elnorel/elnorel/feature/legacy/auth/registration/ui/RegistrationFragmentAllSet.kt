/*
 * Shows a one-button confirmation dialog. Pressing continue dismisses it, and the dismissal then
 * closes the host activity and launches TabActivity as the root of a new task.
 */
package com.elnorel.elnorel.feature.legacy.auth.registration.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.activities.TabActivity

class RegistrationFragmentAllSet : DialogFragment() {
    private fun dismissDialog() {
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_registration_all_set, container, false)
        val button: TextView = v.findViewById(R.id.continue_bt)!!
        button.setOnClickListener { dismissDialog() }
        return v
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The whole handoff is skipped when the fragment is no longer attached, because context
        // and activity are both needed below.
        if (activity != null) {
            super.onDismiss(dialog)
            val returnIntent = Intent(context, TabActivity::class.java)
            val tmpActivity: Activity? = activity
            tmpActivity?.finish()
            // Together these flags drop every existing activity in the task, so TabActivity
            // becomes its only entry and Back cannot return here.
            returnIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(returnIntent)
        }
    }
}
