/*
 * A bottom sheet for adding guests to a reservation, either by tapping device contacts or by
 * typing comma-separated emails and phone numbers, each of which becomes a removable chip. Setup
 * runs in onViewStateRestored, and onStart checks the contacts permission so the shared view model
 * can load contacts, whose filtered list feeds the RecyclerView. Every addition is checked against
 * the view model's guestCount and against duplicates among both selectedChips and existingGuests,
 * which come from keyPage. The toolbar's menu item sends the selected contacts to the view model,
 * and the failedGuests reply either clears every chip or keeps only the failed ones for a retry.
 * selectedChips and the chip group's views must change together.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_add_guests

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import app.analytics.AnalyticsTracker
import app.bmx.BmxContact
import app.databinding.BottomSheetAddGuestsBinding
import app.support.PhoneNumberUtils2
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.adapters.lists.GenericRecyclerViewAdapter
import com.elnorel.elnorel.component.legacy.widget.BmxContactCardView
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.dto.Key
import com.fullstory.FS
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import org.koin.android.ext.android.inject

class ReservationAddGuestsFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance() = ReservationAddGuestsFragment()
    }

    private val analyticsTracker: AnalyticsTracker by inject()

    private var binding: BottomSheetAddGuestsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroy, so callbacks that can fire outside
     * that window must not use it.
     */
    private val getBinding get() = binding!!

    /**
     * Scoped to the hosting activity, so contacts, filters and the isUpdated flag outlive this
     * sheet.
     */
    private val viewModel by activityViewModels<ReservationDetailViewModel>()
    private var addMenuItem: MenuItem? = null
    /**
     * The limit is checked before duplicates, so a duplicate tapped when the sheet is full shows
     * the limit message. Example: guestCount 5, 3 existing and 2 selected gives 3+2+1=6>5, and the
     * message gets 3 (selected+1) and 2 (remaining slots).
     */
    private val contactsAdapter = GenericRecyclerViewAdapter<BmxContact>(BmxContactCardView::class) { bmxContact ->
        if (wouldExceedLimit(1)) {
            showSnackbar(R.string.reservation_max_guests_reached, selectedChips.size + 1, getRemainingSlots())
        } else if (isDuplicateContact(bmxContact)) {
            showSnackbar(R.string.reservation_guest_already_added)
        } else {
            addChip(bmxContact, null)
        }
    }
    /**
     * Kept in the same order as the chip group's children; addChip relies on the newest entry
     * being last.
     */
    private val selectedChips = mutableListOf<GuestChip>()
    /**
     * Replaced on each keyPage emission; it stays empty until the first one, so limit and
     * duplicate checks see no existing guests until then.
     */
    private var existingGuests: List<Key> = emptyList()
    /**
     * Created lazily once and reused for every message, so a new message replaces the text of the
     * one already showing.
     */
    private var snackbar: Snackbar? = null

    /**
     * Registered as a property so registration happens before the fragment is created; a denial is
     * ignored and the list stays empty.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) loadContacts()
    }

    inner class GuestChip(
        val contact: BmxContact,
        val chip: Chip,
    )

    private fun loadContacts() {
        viewModel.loadContacts()
    }

    /**
     * Example: guestCount 4, 2 existing, 1 selected; adding 2 gives 2+1+2=5>4, so the add is
     * refused.
     */
    private fun wouldExceedLimit(addGuestsCount: Int): Boolean =
        existingGuests.size + selectedChips.size + addGuestsCount > viewModel.guestCount

    /**
     * Selected chips are not subtracted, so the message reports free slots before the current
     * selection.
     */
    private fun getRemainingSlots(): Int = viewModel.guestCount - existingGuests.size

    /**
     * A contact with neither email nor normalized phone is never treated as a duplicate; emails
     * are compared exactly, with case mattering.
     */
    private fun isDuplicateContact(testContact: BmxContact): Boolean =
        testContact.let { contact ->
            // Check by email
            if (contact.email != null) {
                if (selectedChips.any { it.contact.email == contact.email }) return true
                if (existingGuests.any { it.email == contact.email }) return true
            }

            // check by phone number
            if (contact.normalizedPhoneNumber != null) {
                if (selectedChips.any { it.contact.normalizedPhoneNumber == contact.normalizedPhoneNumber }) return true
                // Existing guests store the phone as smsNumber, which is compared against the
                // normalized form.
                if (existingGuests.any { it.smsNumber == contact.normalizedPhoneNumber }) return true
            }

            false
        }

    /**
     * Null or blank input is never a duplicate. Phone input is normalized with normalizeDialable,
     * the same form addChip stores, so typed and stored numbers can match.
     */
    private fun isDuplicateInput(testInput: String?): Boolean =
        testInput?.takeIf { it.isNotBlank() }?.let { input ->
            // Check email
            if (PhoneNumberUtils2.isValidEmail(input)) {
                if (selectedChips.any { it.contact.email == input }) return true
                if (existingGuests.any { it.email == input }) return true
            }
            // Check phone number
            if (PhoneNumberUtils2.isValidPhoneNumber(input)) {
                val normalized = PhoneNumberUtils2.normalizeDialable(input)
                if (selectedChips.any { it.contact.normalizedPhoneNumber == normalized }) return true
                if (existingGuests.any { it.smsNumber == normalized }) return true
            }

            false
        } ?: false

    /**
     * Views and list are cleared together to keep them aligned, and any showing message is
     * dismissed because it refers to the cleared chips.
     */
    private fun clearChips() {
        getBinding.chipGroup.removeAllViews()
        selectedChips.clear()

        snackbar?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BottomSheetAddGuestsBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        return getBinding.root
    }

    /**
     * Runs after onViewCreated, once the dialog exists, which configureBottomSheet needs for its
     * cast.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        configureBottomSheet()
        addMenuItem = getBinding.toolbar.menu.getItem(0)
        setupToolbar()
        getBinding.guestList.adapter = contactsAdapter
        bindListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analyticsTracker.trackScreen(ScreenId.AMENITY_RESERVATION_DETAILS_ADD_GUESTS, ReservationAddGuestsFragment::class.java)
    }

    /**
     * Runs on every start, so coming back from the settings screen with the permission granted
     * loads the contacts.
     */
    override fun onStart() {
        super.onStart()
        requestContactsPermission()
    }

    /**
     * Example: a display 2000 px tall gives an expandedOffset of 100 and a sheet height of 1900.
     * The system display metrics cover the whole screen, not just this window.
     */
    private fun configureBottomSheet() {
        val bottomSheet = dialog as BottomSheetDialog
        val behavior = bottomSheet.behavior

        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.isFitToContents = false
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        behavior.expandedOffset = (screenHeight * 0.05).toInt()
        // The sheet fills the screen below that gap, so the contacts list has the room between the
        // chips and the sheet's bottom, where the messages show.
        bottomSheet.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
            .layoutParams.height = screenHeight - behavior.expandedOffset

        // Prevent dismissal and dragging
        behavior.isDraggable = false
    }

    private fun setupToolbar() {
        addMenuItem = getBinding.toolbar.menu.getItem(0)
        updateMenuState()

        addMenuItem?.setOnMenuItemClickListener {
            // updateMenuState normally disables the item when empty; this guard still answers a
            // click with a message.
            if (selectedChips.isEmpty()) {
                showSnackbar(R.string.reservation_error_no_guests_to_add)
                return@setOnMenuItemClickListener true
            }

            // The overlay stays visible until the failedGuests observer hides it.
            getBinding.includedLayout.root.visibility = View.VISIBLE
            viewModel.addGuestsToReservation(selectedChips.map { it.contact })

            return@setOnMenuItemClickListener true
        }

        getBinding.toolbar.setNavigationOnClickListener {
            resetAndDismiss()
        }
    }

    /**
     * publishContacts is called on the shared view model before dismissing, and the menu item
     * reference is dropped with the view.
     */
    private fun resetAndDismiss() {
        clearChips()
        viewModel.publishContacts()
        addMenuItem = null
        dismiss()
    }

    private fun bindListeners() {
        getBinding.inputLayout.editText?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit both narrows the contact list and recomputes whether the action button may
            // be enabled.
            override fun afterTextChanged(s: Editable?) {
                viewModel.filterContacts(s.toString())
                updateAddButton(s.toString())
            }
        })

        // The whole batch is refused if any part would exceed the limit; entry validity is
        // enforced only through the button's enabled state set by updateAddButton.
        getBinding.actionButton.setOnClickListener {
            val input = getBinding.inputLayout.editText?.text.toString()
            val inputs = parseInputEntries(input)

            if (wouldExceedLimit(inputs.size)) {
                showSnackbar(R.string.reservation_max_guests_reached, selectedChips.size + inputs.size, getRemainingSlots())
                return@setOnClickListener
            }

            inputs.forEach { addChip(contact = null, textInput = it) }
        }

        // Scrolling to the right edge after each layout keeps the newest chip in view.
        getBinding.scrollView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            getBinding.scrollView.fullScroll(View.FOCUS_RIGHT)
        }

        // Existing guest keys
        viewModel.keyPage.observe(viewLifecycleOwner) { pagination ->
            existingGuests = pagination.results
        }

        // Filtered contacts
        viewModel.visibleContacts.observe(viewLifecycleOwner) { contacts ->
            contactsAdapter.submitList(contacts)
            getBinding.guestList.visibility = if (contacts.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // An empty list means every guest was added. In both cases the keychain is reloaded so
        // keyPage refreshes existingGuests, and isUpdated is set on the shared view model.
        viewModel.failedGuests.observe(viewLifecycleOwner) { failedGuestNames ->
            getBinding.includedLayout.root.visibility = View.GONE

            if (failedGuestNames.isNotEmpty()) markFailedGuests(failedGuestNames)
            else {
                clearChips()
                showSnackbar(R.string.reservation_all_guests_added)
            }

            updateMenuState()

            viewModel.getReservationKeychainWithKeys()
            viewModel.isUpdated = true
        }
    }

    private fun parseInputEntries(text: String): Set<String> {
        return text.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toSet()
    }

    /**
     * Enabled only when every entry is a valid email or phone number and is neither selected nor
     * an existing guest. A null input parses to an empty set, so the close-icon path disables the
     * button until the text changes.
     */
    private fun updateAddButton(input: String?) {
        val entries = parseInputEntries(input.orEmpty())

        getBinding.actionButton.isEnabled = entries.isNotEmpty() &&
                entries.all { isValidInput(it) && !isDuplicateInput(it) }
    }

    private fun updateMenuState() {
        addMenuItem?.isEnabled = selectedChips.isNotEmpty()
    }

    /**
     * A null input falls back to the field's current text; updateAddButton always passes an entry.
     */
    private fun isValidInput(input: String?): Boolean {
        val text = input ?: getBinding.inputLayout.editText?.text.toString()

        return text.isNotBlank() &&
                (PhoneNumberUtils2.isValidEmail(text) ||
                        PhoneNumberUtils2.isValidPhoneNumber(text))
    }

    /**
     * If granted, contacts load; if a rationale is due, the dialog points to settings; otherwise
     * the system prompt is launched.
     */
    private fun requestContactsPermission() {
        when {
            ContextCompat.checkSelfPermission(
                requireContext(), android.Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED -> loadContacts()

            ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(), android.Manifest.permission.READ_CONTACTS
            ) -> showPermissionRationale()

            else -> permissionLauncher.launch(android.Manifest.permission.READ_CONTACTS)
        }
    }

    private fun showPermissionRationale() {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.reservation_contacts_permission_title))
            .setMessage(getString(R.string.reservation_contacts_permission_message))
            .setPositiveButton(getString(R.string.reservation_contacts_permission_allow)) { _, _ ->
                openAppSettings()
            }
            .setNegativeButton(getString(R.string.reservation_contacts_permission_cancel)) { _, _ -> }
            .show()
    }

    /**
     * Opens this app's details page in system settings, where the user can grant the permission by
     * hand.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", activity?.packageName, null)
            addCategory(Intent.CATEGORY_DEFAULT)
        }

        requireActivity().startActivity(intent)
    }

    /**
     * A tapped contact is used as is; typed text builds a BmxContact with an empty lookupKey,
     * filling the email if it parses as one and the phone fields otherwise. A phone display name
     * is formatted for display.
     */
    private fun addChip(contact: BmxContact?, textInput: String?) {
        val resolvedContact = contact ?: run {
            var bmxContact: BmxContact? = null
            textInput?.let { input ->
                bmxContact = BmxContact(
                    displayName = if (PhoneNumberUtils2.isValidPhoneNumber(input)) PhoneNumberUtils2.formatForDisplay(input) else input,
                    lookupKey = ""
                )

                if (PhoneNumberUtils2.isValidEmail(input)) {
                    bmxContact?.email = input
                } else {
                    bmxContact?.displayPhoneNumber= PhoneNumberUtils2.formatForDisplay(input)
                    bmxContact?.normalizedPhoneNumber = PhoneNumberUtils2.normalizeDialable(input)
                }
            }

            bmxContact
        }

        resolvedContact?.let { resContact ->
            Chip(requireContext()).apply {
                // Masks the chip's contents in FullStory session capture, since it shows a guest's
                // name, email or number.
                FS.mask(this)

                text = resContact.displayName
                isCloseIconVisible = true
                chipBackgroundColor= ResourcesCompat.getColorStateList(
                    resources,
                    R.color.jade,
                    requireActivity().theme
                )
                setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.dark_text_static,
                        requireActivity().theme
                    )
                )
                closeIconTint = ResourcesCompat.getColorStateList(
                    resources,
                    R.color.dark_text_static,
                    requireActivity().theme
                )
                // The matching entry is found by comparing its chip to the removed view, so list
                // and chip group stay aligned.
                setOnCloseIconClickListener { view ->
                    getBinding.chipGroup.removeView(view)
                    selectedChips.removeAll { it.chip == view }
                    updateAddButton(null)
                    updateMenuState()
                }

                // Added inside apply, so the last() call below returns this chip.
                selectedChips.add(GuestChip(resContact, this))
            }

            getBinding.chipGroup.addView(selectedChips.last().chip)
            // For typed input, the entry just added now counts as a duplicate, so the button turns
            // off; for a tapped contact the null input disables it.
            updateAddButton(textInput)
            updateMenuState()
        }
    }

    /**
     * Guests are matched by displayName. Example: chips A, B, C with failed [B] removes A and C
     * and leaves B recolored for a retry.
     */
    private fun markFailedGuests(failedGuestNames: List<String>) {
        selectedChips.filterNot { failedGuestNames.contains(it.contact.displayName) }
            .forEach { chip ->
                getBinding.chipGroup.removeView(chip.chip)
                selectedChips.remove(chip)
            }

        selectedChips.forEach { chip ->
            chip.chip.chipBackgroundColor= ResourcesCompat.getColorStateList(
                resources,
                R.color.brick,
                requireActivity().theme
            )
            chip.chip.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.white,
                    requireActivity().theme
                )
            )
            chip.chip.closeIconTint = ResourcesCompat.getColorStateList(
                resources,
                R.color.white,
                requireActivity().theme
            )
        }

        showSnackbar(R.string.reservation_error_adding_guest)
    }

    /**
     * Anchored to the dialog's decor view so it appears over the sheet; without a dialog or window
     * the message is not shown.
     */
    private fun showSnackbar(messageId: Int, vararg args: Any) {
        if (snackbar == null) {
            val dialog = dialog
            val rootView = dialog?.window?.decorView

            if (dialog == null || dialog.window == null || rootView == null) {
                return
            }

            snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_SHORT)
                .setAnchorView(getBinding.dragHandle)
                .setBackgroundTint(ResourcesCompat.getColor(resources, R.color.jade, requireActivity().theme))
                .setTextColor(ResourcesCompat.getColor(resources, R.color.light_text_static, requireActivity().theme))
        }

        val message = getString(messageId, *args)
        snackbar?.setText(message)?.show()
    }

    /**
     * The binding is released in onDestroy, so getBinding stays usable until the fragment itself
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }
}
