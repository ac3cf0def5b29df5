/*
 * Presents a full-height bottom sheet where the user picks guests for an amenity reservation,
 * either by tapping device contacts in a list or by typing an email or phone number. Each pick
 * becomes a removable chip, and the chips list is the pending set that the toolbar action sends to
 * the shared ReservationDetailViewModel. The view model feeds the fragment through three LiveData
 * streams: existing reservation keys (used for duplicate and limit checks), the filtered contact
 * list, and the names that failed after a submit. Setup runs in onViewStateRestored, which also
 * asks for contact permission and loads contacts only when it is granted.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_add_guests

import android.Manifest
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.domain.model.Contact
import com.elnorel.elnorel.ui.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.ui.common.adapters.lists.GenericRecyclerViewAdapter
import com.elnorel.elnorel.utils.AnalyticsTracker
import com.elnorel.elnorel.utils.ContactValidator
import logging.Logger
import com.elnorel.elnorel.widgets.ContactItemView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import databinding.ReservationAddGuestsBinding

/**
 * expandBottomSheet casts dialog to BottomSheetDialog, the dialog type BottomSheetDialogFragment
 * creates by default.
 */
class ReservationAddGuestsFragment : BottomSheetDialogFragment() {

    private lateinit var binding: ReservationAddGuestsBinding
    private val viewModel: ReservationDetailViewModel by activityViewModels()
    /**
     * Tapping a contact row checks the limit first, then duplicates, and adds a chip only when
     * both pass; the limit message wins when both apply.
     */
    private val contactsAdapter =
        GenericRecyclerViewAdapter<Contact>(ContactItemView::class) { contact ->
            when {
                isGuestLimitReached() -> {
                    showSnackbar(R.string.reservation_max_guests_reached)
                }

                isContactAlreadyAdded(contact) -> {
                    showSnackbar(R.string.reservation_guest_already_added)
                }

                else -> {
                    addGuest(contact)
                }
            }
        }
    /**
     * Pending guests in the order added; each entry's chip is also a child of chipContainer, and
     * every add or remove updates both together.
     */
    private val chips = mutableListOf<ContactChip>()
    /**
     * Registered as a field initializer so it exists before the fragment is created, as
     * registerForActivityResult requires; a denied permission leaves the contact list unloaded
     * with no message.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                loadContacts()
            }
        }
    /**
     * Created lazily on first use and reused for every message, so a new message replaces the text
     * of the one already on screen.
     */
    private var snackbar: Snackbar? = null
    /**
     * Keys already on the reservation, replaced on each keys emission; empty until the first one
     * arrives, so duplicate and limit checks count only chips until then.
     */
    private var existingGuests: List<Key> = listOf()
    /**
     * Held so updateMenuState can enable the submit action; set to null on cancel so later state
     * updates do nothing.
     */
    private var menuItem: MenuItem? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Ties data-binding updates to the view lifecycle rather than the fragment's.
        binding = ReservationAddGuestsBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.trackScreen(this, "Amenity Reservation Details - Add Guests")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs here because the dialog and its bottom sheet frame exist by this point; all of this
        // setup repeats whenever the view is recreated.
        expandBottomSheet()
        menuItem = binding.toolbar.menu.getItem(0)
        setupToolbar()
        binding.contactsRecyclerView.adapter = contactsAdapter
        setupListeners()
        // Asks each time the view is restored; when already granted the callback fires with true
        // and contacts load again.
        permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
    }

    /**
     * Programmatically expand the BottomSheet to full height of the screen.
     */
    private fun expandBottomSheet() {
        // Expand bottom sheet, and set max height
        dialog?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            ?.let {
                // If the frame is missing the sheet keeps its default height and only a warning is
                // logged; the behavior settings below still apply.
                it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            } ?: Logger.warn(
            "AddGuestsBottomSheet",
            "problem expanding bottom sheet, can't find dialog's parent frame"
        )
        val behavior: BottomSheetBehavior<*> = (dialog as BottomSheetDialog).behavior
        behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            isFitToContents = false
            // Leaves a top gap of 5% of the screen height, e.g. 100 px on a 2000 px tall display;
            // isFitToContents is false so the offset takes effect.
            expandedOffset =
                (Resources.getSystem().displayMetrics.heightPixels * 0.05).toInt()
            // Dragging is turned off, so the sheet closes through the navigation button, which
            // goes through cancelGuests.
            isDraggable = false
        }
    }

    private fun setupToolbar() {
        menuItem = binding.toolbar.menu.getItem(0)
        updateMenuState()
        menuItem?.setOnMenuItemClickListener {
            // Returning true marks the click handled even when nothing is sent.
            if (chips.isEmpty()) {
                showSnackbar(R.string.reservation_error_no_guests_to_add)
                return@setOnMenuItemClickListener true
            }

            // Display a loading overlay over the whole screen
            binding.loadingOverlay.visibility = View.VISIBLE
            // Send the chips' contacts to the view model
            viewModel.addGuestsToReservation(chips.map { it.bmxContact })
            // The overlay stays up until errorNames emits; its observer hides it.
            true
        }

        // Register navigation listener
        binding.toolbar.setNavigationOnClickListener { cancelGuests() }
    }

    private fun setupListeners() {
        binding.guestInputLayout.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Each edit refilters the contact list through the view model, which sends the
                // result back through the contacts observer.
                viewModel.filterContacts(s.toString())

                // Validate on every key stroke
                updateAddButtonState(s.toString())
            }
        })

        // Add a chip for the typed input
        binding.addButton.setOnClickListener {
            addGuest(input = "${binding.guestInputLayout.editText?.text}")
        }

        // Scroll to the end on new chips entered
        binding.scrollView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            binding.scrollView.fullScroll(View.FOCUS_RIGHT)
        }

        // Observers use viewLifecycleOwner so they detach when the view is destroyed and are not
        // doubled on recreation.
        viewModel.keys.observe(viewLifecycleOwner) { keyPage ->
            val keys = keyPage.keys
            // Cache the existing guest emails/smsNumbers for checking for duplicates when user
            // types
            existingGuests = keys
        }

        // Hides the list when the filter matches nothing, so an empty result shows no empty list.
        viewModel.contacts.observe(viewLifecycleOwner) {
            contactsAdapter.submitList(it)
            binding.contactsRecyclerView.visibility = when {
                it.isNotEmpty() -> View.VISIBLE
                else -> View.GONE
            }
        }

        viewModel.errorNames.observe(viewLifecycleOwner) { errorNames ->
            // Hide the loading overlay
            binding.loadingOverlay.visibility = View.GONE

            when {
                // Any named failure keeps those chips for another try; an empty list means every
                // guest was added.
                errorNames.isNotEmpty() -> {
                    removeFailedGuests(errorNames)
                }

                else -> {
                    // Show success snackbar and clear the chips
                    clearChips()
                    showSnackbar(R.string.reservation_all_guests_added)
                }
            }
            updateMenuState()
            // Reloads the keys so existingGuests includes the guests just added before the next
            // duplicate or limit check.
            viewModel.getReservationKeychainWithKeys()

            // Force a refresh
            viewModel.needsRefresh = true
        }
    }

    /**
     * Programmatically add a chip to the view for the given contact or the typed input.
     */
    private fun addGuest(contact: Contact? = null, input: String? = null) {
        // A tapped contact is used as is; typed input builds a new Contact; with neither, the
        // function does nothing.
        val bmxContact = contact ?: when {
            input != null -> {
                val phone = when (ContactValidator.isPhone(input)) {
                    true -> ContactValidator.formatPhone(input)
                    else -> input
                }
                // The second constructor argument gets the formatted number when the input is a
                // phone, otherwise the raw input.
                Contact("", phone).apply {
                    when {
                        // An email input keeps the text verbatim; any other input is treated as a
                        // phone and gets both a formatted display number and a normalized
                        // smsNumber, which is what duplicate checks compare.
                        ContactValidator.isEmail(input) -> {
                            this.email = input
                        }

                        else -> {
                            this.phone = ContactValidator.formatPhone(input)
                            this.smsNumber = ContactValidator.normalizePhone(input)
                        }
                    }
                }
            }

            else -> null
        }

        bmxContact?.let {
            val chip = Chip(requireContext()).apply {
                text = it.displayName
                isCloseIconVisible = true
                chipBackgroundColor =
                    ResourcesCompat.getColorStateList(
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
                closeIconTint =
                    ResourcesCompat.getColorStateList(
                        resources,
                        R.color.dark_text_static,
                        requireActivity().theme
                    )
                // Removes by matching the clicked view to the stored chip, so two chips with the
                // same text are removed independently.
                setOnCloseIconClickListener { view ->
                    binding.chipContainer.removeView(view)
                    chips.removeAll { chip ->
                        chip.chip == view
                    }
                    // Null makes the add button recheck the text currently in the field, since
                    // removing a chip can free a slot under the limit.
                    updateAddButtonState(null)
                    updateMenuState()
                }
            }
            chips.add(
                ContactChip(
                    bmxContact = bmxContact,
                    chip = chip
                )
            )
            // After adding, the layout listener on scrollView scrolls right so the new chip is
            // visible.
            binding.chipContainer.addView(chips.last().chip)
            updateAddButtonState(null)
            updateMenuState()
        }
    }

    private fun removeFailedGuests(errorNames: List<String>) {
        // Keeps chips whose display name appears in errorNames and removes the rest from both the
        // list and the container; matching is by display name, so contacts sharing a name are
        // treated alike. Example: chips A, B, C with errorNames [B] leave only B.
        val failedChips = chips.filterNot {
            errorNames.contains(it.bmxContact.displayName)
        }
        failedChips.forEach { chip ->
            binding.chipContainer.removeView(chip.chip)
            chips.remove(chip)
        }
        // The remaining chips are recolored with the brick background and white text and icon.
        chips.forEach { chip ->
            chip.chip.setChipBackgroundColor(
                ResourcesCompat.getColorStateList(
                    resources,
                    R.color.brick,
                    requireActivity().theme
                )
            )
            chip.chip.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.white,
                    requireActivity().theme
                )
            )
            chip.chip.closeIconTint =
                ResourcesCompat.getColorStateList(
                    resources,
                    R.color.white,
                    requireActivity().theme
                )
        }

        showSnackbar(R.string.reservation_error_adding_guest)
    }

    private fun clearChips() {
        binding.chipContainer.removeAllViews()
        chips.clear()
        // Dismisses the shared snackbar; the success path then shows it again with new text.
        snackbar?.dismiss()
    }

    private fun cancelGuests() {
        clearChips()
        // Called before dismissing, so the view model is told before the sheet closes.
        viewModel.publishContacts()
        menuItem = null
        dismiss()
    }

    /**
     * Whether the contact's email address or SMS number has already been added
     */
    private fun isContactAlreadyAdded(contact: Contact): Boolean {
        // A null email or null smsNumber counts as not added; pending chips are checked before
        // existingGuests, and comparisons are exact equality, so stored values must already be in
        // the same form.
        val emailAlreadyAdded = contact.email?.let { email ->
            when {
                chips.map { it.bmxContact }.any {
                    it.email == email
                } -> true

                else -> existingGuests.any { key ->
                    key.email == email
                }
            }
        } ?: false
        val smsAlreadyAdded = contact.smsNumber?.let { smsNumber ->
            when {
                chips.map { it.bmxContact }.any {
                    it.smsNumber == smsNumber
                } -> true

                else -> existingGuests.any { key ->
                    key.smsNumber == smsNumber
                }
            }
        } ?: false
        // A match on either channel is enough to treat the contact as a duplicate.
        return emailAlreadyAdded || smsAlreadyAdded
    }

    /**
     * Checks raw typed text; null or blank input reports no duplicate, which is also the result
     * for the null passed after adding or removing chips.
     */
    private fun isInputAlreadyAdded(input: String?): Boolean {
        return when {
            input == null || input.isBlank() -> false
            // Emails are compared as typed, while phones are normalized first, so two spellings of
            // a number match when normalizePhone maps them to one value.
            ContactValidator.isEmail(input) &&
                    (chips.map { it.bmxContact }.any { it.email == input } ||
                            existingGuests.any { it.email == input }) -> true

            ContactValidator.isPhone(input) -> {
                val smsNumber = ContactValidator.normalizePhone(input)
                when {
                    chips.map { it.bmxContact }.any { it.smsNumber == smsNumber } -> true
                    else -> existingGuests.any { it.smsNumber == smsNumber }
                }
            }

            else -> false
        }
    }

    /**
     * Null falls back to the current field text; valid means non-blank and recognized as an email
     * or a phone.
     */
    private fun isValidGuestInput(input: String?): Boolean {
        val guestInput = input ?: "${binding.guestInputLayout.editText?.text}"
        return guestInput.isNotBlank() &&
                (ContactValidator.isEmail(guestInput) || ContactValidator.isPhone(guestInput))
    }

    private fun loadContacts() {
        viewModel.loadContacts()
    }

    /**
     * Counts saved keys plus pending chips. Example: limit 5, 3 keys and 2 chips gives 5 >= 5, so
     * no more guests can be added.
     */
    private fun isGuestLimitReached(): Boolean {
        return existingGuests.size + chips.size >= viewModel.getGuestLimit()
    }

    private fun updateMenuState() {
        menuItem?.isEnabled = chips.isNotEmpty()
    }

    /**
     * Conditions are checked in order and the first failing one disables the button.
     */
    private fun updateAddButtonState(guestInput: String?) {
        binding.addButton.isEnabled = when {
            isGuestLimitReached() -> false
            !isValidGuestInput(guestInput) -> false
            isInputAlreadyAdded(guestInput) -> false
            else -> true
        }
    }

    private fun showSnackbar(@StringRes resId: Int) {
        // If the dialog has no window yet the snackbar stays null, nothing is shown, and the next
        // call tries to create it again.
        snackbar ?: let {
            snackbar =
                dialog?.window?.decorView?.let {
                    Snackbar.make(it, "", Snackbar.LENGTH_SHORT)
                        .setAnchorView(binding.snackbarAnchor)
                        .setBackgroundTint(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.jade,
                                requireActivity().theme
                            )
                        )
                        .setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.light_text_static,
                                requireActivity().theme
                            )
                        )
                }
        }
        // Setting text on the reused instance and calling show displays the new message.
        snackbar?.setText(resId)?.show()
    }

    /**
     * Pairs a contact with the chip view that shows it, so removal and recoloring can reach one
     * from the other.
     */
    inner class ContactChip(
        val bmxContact: Contact,
        val chip: Chip
    )

    /**
     * Creates the fragment with no arguments; its data comes from the activity-scoped view model.
     */
    companion object Factory {
        fun newInstance(): ReservationAddGuestsFragment = ReservationAddGuestsFragment()
    }
}
