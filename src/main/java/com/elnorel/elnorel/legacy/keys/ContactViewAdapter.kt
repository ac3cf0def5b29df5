/*
 * Shows device contacts that match typed text in a RecyclerView and passes the chosen one to
 * onItemClick. The filter queries the contacts provider in the background for phone rows and then
 * e-mail rows whose name or value contains the text, and builds ChipsContact items from them. If
 * nothing matches but the text is itself a valid phone number or e-mail, publishResults offers one
 * placeholder entry for it. The published list replaces contacts and is sorted by userName. The
 * adapter's own observers and the supplied dataObserver are then notified.
 */
package com.elnorel.elnorel.legacy.keys

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.Data
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.keys.ChipsContact.Type
import com.elnorel.elnorel.utils.NetworkUtils
import com.nostra13.universalimageloader.core.ImageLoader
import ids.ViewIds
import images.ImageOptions

class ContactViewAdapter(
    private val context: Context,
    private val dataObserver: RecyclerView.AdapterDataObserver,
    private val onItemClick: (ChipsContact) -> Unit
) : RecyclerView.Adapter<ContactViewAdapter.ContactViewHolder>(), Filterable {

    private val contacts = mutableListOf<ChipsContact>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Sort key for the published list; Kotlin orders contacts with a null name before all named
     * ones, so "Zoe" and "Adam" end up as Adam, Zoe.
     */
    private val comparator = ChipsContact::userName
    /**
     * Built once and reused for both the phone and the e-mail query.
     */
    private val contactUriBuilder: Uri.Builder = Data.CONTENT_URI
        .buildUpon()
        .appendQueryParameter("limit", "10")
    private val contentResolver: ContentResolver = context.contentResolver
    private val colorGenerator : ColorGenerator = ColorGenerator.MATERIAL
    private var contactFilter : ContactFilter? = null

    /**
     * Creates the filter on first use and returns that same instance from then on.
     */
    override fun getFilter(): Filter {
        if (contactFilter == null) {
            contactFilter = ContactFilter()
        }
        return contactFilter!!
    }

    override fun getItemCount() = contacts.size

    /**
     * Only empties the backing list; no change notification is sent from here.
     */
    fun clearContacts() {
        contacts.clear()
    }

    fun getContact(position: Int): ChipsContact {
        return contacts[position]
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = getContact(position)
        holder.bind(contact)
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ContactViewHolder {
        // Inflated without a parent, so layout parameters declared on the layout's root are not
        // applied; the lint warning about this is suppressed above.
        val contactItem = inflater.inflate(R.layout.list_item_two_lines, null)
        return ContactViewHolder(contactItem)
    }

    inner class ContactViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        fun bind(item: ChipsContact) {
            // Falls back to the value when the name is null or empty, so unnamed contacts show
            // their address or number in both lines.
            itemView.findViewById<TextView>(ViewIds.title).text =
                if (TextUtils.isEmpty(item.userName)) item.value else item.userName
            itemView.findViewById<TextView>(ViewIds.subtitle).text = item.value
            // Icon precedence: a non-empty photo URI first, then the placeholder icon, otherwise a
            // round letter badge.
            if (!TextUtils.isEmpty(item.photoUri)) {
                ImageLoader.getInstance().displayImage(item.photoUri, itemView.findViewById<ImageView>(ViewIds.icon), ImageOptions.displayOptions())
            } else if (item.isPlaceholder) {
                itemView.findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_profile_unknown)
            } else {
                val builder = TextDrawable.builder()
                    .beginConfig()
                    .fontSize(NetworkUtils.dpToPx(itemView.context, 17))
                    .bold()
                    .endConfig()
                itemView.findViewById<ImageView>(ViewIds.icon).setImageDrawable(
                    builder.buildRound(
                        if (TextUtils.isEmpty(item.userName)) "#" else {item.userName?.let { it[0].toString() }},
                        colorGenerator?.getColor(item.userName ?: "#") ?: ColorGenerator.DEFAULT.randomColor
                    )
                )
            }
            // Listeners are set again on every bind so a recycled row reports the contact it
            // currently shows.
            itemView.setOnClickListener { view ->
                handleClick(this@ContactViewAdapter, item, view)
            }
            itemView.setOnLongClickListener { view ->
                handleLongClick(this@ContactViewAdapter, item, view)
            }
        }

        private fun handleClick(
            contactViewAdapter: ContactViewAdapter,
            contact: ChipsContact,
            view: View
        ) {
            contactViewAdapter.onItemClick(contact)
        }

        private fun handleLongClick(
            contactViewAdapter: ContactViewAdapter,
            contact: ChipsContact,
            view: View
        ): Boolean {
            // A long press reports the contact exactly like a tap, and returning true consumes the
            // event.
            contactViewAdapter.onItemClick(contact)
            return true
        }
    }

    internal inner class ContactFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterResults = FilterResults()
            // Empty text or a missing READ_CONTACTS permission skips the query and yields an empty
            // result.
            if (!TextUtils.isEmpty(constraint)
                && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                var type = Type.PHONE_NUMBER
                // The % signs make LIKE a substring match, so "ann" matches "Joanne"; the same
                // term fills both placeholders of either selection.
                val queryTerm = "%$constraint%"
                // Phone numbers are searched first, then e-mail addresses.
                val list = ArrayList<ChipsContact>()
                // The loop body runs exactly twice: the check at its end switches to EMAIL after
                // the first pass and leaves after the second.
                do {
                    // Phone rows without a normalized number are left out.
                    val selectionPhone = "mimetype = " +
                            "'vnd.android.cursor.item/phone_v2' AND " +
                            "(${CommonDataKinds.Phone.DISPLAY_NAME} LIKE ? OR ${CommonDataKinds.Phone.NUMBER} LIKE ?) AND (${CommonDataKinds.Phone.NORMALIZED_NUMBER} IS NOT NULL)"
                    val selectionEmail = "mimetype = 'vnd.android.cursor.item/email_v2' AND " +
                            "(${CommonDataKinds.Email.DISPLAY_NAME} LIKE ? OR ${CommonDataKinds.Email.ADDRESS} LIKE ?)"
                    // Columns are read by index: 0 is the name, 1 the value and 2 the photo URI,
                    // while the constructor below takes them as name, photo, value.
                    val selectionProjection = arrayOf(
                        Data.DISPLAY_NAME,
                        CommonDataKinds.Email.ADDRESS,
                        CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI
                    )
                    // A null cursor adds nothing for that pass, and use closes the cursor once its
                    // rows are read.
                    contentResolver.query(
                        contactUriBuilder.build(),
                        selectionProjection,
                        if (type == Type.PHONE_NUMBER) selectionPhone else selectionEmail,
                        arrayOf(queryTerm,queryTerm),
                        null
                    )?.use { cursor ->
                        while (true) {
                            if (!cursor.moveToNext()) {
                                break
                            }
                            // Each row is tagged with the current pass's type, so both passes fill
                            // one list with phones ahead of e-mails.
                            val currentContact = ChipsContact(
                                type,
                                cursor.getString(0),
                                cursor.getString(2),
                                cursor.getString(1)
                            )
                            list.add(currentContact)
                        }
                    }
                    if (type == Type.PHONE_NUMBER) type = Type.EMAIL else break
                } while (true)

                filterResults.values = list
                filterResults.count = list.size
                return filterResults
            }

            filterResults.values = ArrayList<ChipsContact>()
            filterResults.count = 0
            return filterResults
        }

        override fun publishResults(
            constraint: CharSequence,
            filterResults: FilterResults?
        ) {
            // With no results the current list and views stay as they are.
            if (filterResults == null || filterResults.values == null) {
                return
            }
            @Suppress("UNCHECKED_CAST")
            val list = filterResults.values as ArrayList<ChipsContact>
            contacts.clear()
            // The typed text itself is offered as a new entry only when no contact matched.
            if (list.size == 0) {
                val termString = constraint.toString()
                val isMobile = Utils.isValidPhoneNumber(termString)
                // Text counts as e-mail only if it is not a phone number, so at most one entry
                // type is chosen.
                val isEmail = !isMobile && Utils.isValidEmail(termString)
                var address = termString
                try {
                    // Phone numbers are formatted with US rules; on older SDKs, or if formatting
                    // throws IllegalStateException, the raw text is kept.
                    address = if (isMobile && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) PhoneNumberUtils.formatNumber(
                        termString,
                        "US"
                    ) else termString
                } catch (e: IllegalStateException) {
                }

                // Text that is neither a valid phone number nor an e-mail leaves the list empty.
                if (isMobile || isEmail) {
                    // The placeholder carries the add-contact label as its name and no photo, so
                    // bind shows the unknown-profile icon for it.
                    val contact = ChipsContact(
                        if (isMobile) Type.PHONE_NUMBER else Type.EMAIL, context.getString(R.string.contact_view_adapter_add_contact),
                        null,
                        address,
                        true
                    )
                    list.add(contact)
                }
            }
            contacts.addAll(list)
            if (contacts.size > 1) {
                contacts.sortBy { comparator(it) }
            }
            notifyDataSetChanged()
            // The extra observer is told separately, after the adapter's own observers.
            dataObserver.onChanged()
        }
    }
}
