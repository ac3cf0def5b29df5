/*
 * Shows the inactive-tenant screen, records the screen view in Firebase Analytics, and passes its
 * button clicks to the hosting InactiveTenantActivity. The layout is inflated in onCreateView, and
 * every view lookup happens in onViewCreated, after that view exists. The current user's unit
 * count decides whether switching units is offered.
 */
package com.elnorel.elnorel.inactivetenant.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ViewIds
import com.elnorel.elnorel.api.User

class InactiveTenantFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.inactive_tenant, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.run {
            // The screen is only recorded while the fragment is attached to an activity.
            ElnoRelApplication.getFirebaseAnalytics().setCurrentScreen(this, "Inactive Tenant Fragment", null)
        }
        //Hide or show the (Switch Units) button
        User.getUser()?.units?.size.run {
            // If there is no user, no units list, or fewer than two units, the switch button is
            // hidden and the close button takes the login styling. For example, 1 unit hides it
            // and 2 units show it.
            if (this == null || this < 2) {
                requireView().findViewById<Button>(ViewIds.bt_unit_switch)?.visibility = View.INVISIBLE
                activity?.run {
                    requireView().findViewById<Button>(ViewIds.bt_close)?.background = ContextCompat.getDrawable(this, R.drawable.bg_bt_selector_login)
                    requireView().findViewById<Button>(ViewIds.bt_close)?.setTextColor(ContextCompat.getColor(this, R.color.white))
                }
            } else {
                requireView().findViewById<Button>(ViewIds.bt_unit_switch)?.visibility = View.VISIBLE
            }
        }

        // These listeners do nothing when no activity is attached.
        requireView().findViewById<Button>(ViewIds.bt_unit_switch)?.setOnClickListener {
            (activity as InactiveTenantActivity?)?.switchUnit()
        }
        requireView().findViewById<Button>(ViewIds.bt_close)?.setOnClickListener {
            (activity as InactiveTenantActivity?)?.close()
        }
        requireView().findViewById<ImageButton>(ViewIds.iv_close)?.setOnClickListener {
            (activity as InactiveTenantActivity?)?.close()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
