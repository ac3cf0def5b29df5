/*
 * Shows a page of reservation policy documents: the fragment is built with a list of policies
 * packed into its arguments, unpacks them in onCreate, and once its view exists adds one text
 * button per policy to the layout. Tapping a button hands the policy's URL to whichever app
 * handles a view intent and logs an analytics event, while the toolbar's navigation icon acts as
 * back. The view binding exists only between onCreateView and onDestroyView, so every view step
 * must run inside that window.
 */
package com.elnorel.elnorel.ui.building_tab.amenities_reservations.reservations

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxPolicyPdf
import com.elnorel.elnorel.utils.AnalyticsTracker2
import app.databinding.ReservationPoliciesBinding as ReservationPoliciesPageBinding

@StabilityInferred(parameters = 0)
class ReservationPoliciesPageFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter below throws if read
     * outside that span.
     */
    private var _binding: ReservationPoliciesPageBinding? = null
    private lateinit var policyItems: List<BmxPolicyPdf>

    private val binding
        get() = _binding!!

    /**
     * The list travels as a parcelable array under the key "policy_list_object", which onCreate
     * reads back, so both sides must use the same key.
     */
    companion object { fun newInstance(policyList: List<BmxPolicyPdf>): ReservationPoliciesPageFragment { val myFragment = ReservationPoliciesPageFragment()
        val args = Bundle()
        args.putParcelableArray("policy_list_object", policyList.toTypedArray())
        myFragment.arguments = args
        return myFragment
    }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each element is cast back to BmxPolicyPdf; with no arguments or no such key the list is
        // empty and the page shows no buttons.
        policyItems = arguments?.getParcelableArray("policy_list_object")?.map { it as BmxPolicyPdf }
            ?: listOf()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = ReservationPoliciesPageBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here lets the old view hierarchy be released while the fragment
        // itself lives on.
        _binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        // Runs on every new view, and each view comes from a fresh inflate, so buttons are not
        // added twice to the same layout.
        addPolicyButtons()

        AnalyticsTracker2.trackScreen(this, "Amenity Reservation Details - Rules and Regulations")
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationOnClickListener { onNavigationClicked(it) }
    }

    private fun addPolicyButtons() {
        policyItems.forEach { policy ->
            binding.rootLayout.apply {
                addView(
                    Button(
                        requireContext(),
                        null,
                        0,
                        R.style.TextOnlyButton_WithRipple_Large,
                    ).apply {
                        // Converts 24 dp to pixels for the padding on all four sides, for example
                        // 48 px at a density of 2.0, with the fraction cut off by toInt.
                        val px =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                24f,
                                resources.displayMetrics,
                            ).toInt()

                        setPadding(px, px, px, px)

                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        text = policy.name
                        // The lambda captures this loop's policy, so each button opens and logs
                        // its own item.
                        setOnClickListener { onPolicyButtonClicked(policy, it) }
                    },
                )
            }
        }
    }

    private fun onNavigationClicked(fragmentLandingTextView: View) {
        // The toolbar's navigation icon behaves the same as the system back action.
        requireActivity().onBackPressed()
    }

    private fun onPolicyButtonClicked(
        policy: BmxPolicyPdf,
        fragmentLandingTextView: View,
    ) {
        openUrl(policy.url)
        // The event's last value is the policy's name, the same text shown on the button.
        AnalyticsTracker2.logEvent("reservation_policy_open_action", "AmenitiesListFragment", policy.name)
    }

    private fun openUrl(url: String) { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}
