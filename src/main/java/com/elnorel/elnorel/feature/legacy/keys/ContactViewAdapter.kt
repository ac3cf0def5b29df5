/*
 * Lists device contacts matching typed text for a chip picker. getFilter supplies a single
 * ContactFilter. Its performFiltering runs two queries on the Contacts provider's Data table,
 * phone rows then email rows, and builds ChipsContact objects from them. publishResults then
 * replaces items, sorts them by name, and notifies both this adapter and the injected
 * dataObserver. When nothing matches but the text is a valid phone number or email, a single
 * placeholder entry marked unknown is offered instead. ContactViewHolder renders each entry with
 * masked views and a photo, unknown icon or letter avatar, and sends both clicks and long clicks
 * to onItemClick.
 */
package com.elnorel.elnorel.feature.legacy.keys

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Data
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.cache2.DoorImageOptions
import app.databinding.ListItemTwoLinesBinding
import app.support.DimensionUtils
import contacts.ContactValidator
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.keys.ChipsContact.Type
import com.fullstory.FS
import com.nostra13.universalimageloader.core.ImageLoader
import image.AvatarColorPalette
import image.BitmapUtils

class ContactViewAdapter(
    private val context: Context,
    private val dataObserver: RecyclerView.AdapterDataObserver,
    private val onItemClick: (ChipsContact) -> Unit
): RecyclerView.Adapter<ContactViewAdapter.ContactViewHolder>(), Filterable {
    private val items: MutableList<ChipsContact> = mutableListOf()
    private var filter: ContactFilter? = null
    private val inflater: LayoutInflater = LayoutInflater.from(this.context)
    /**
     * Property reference used as the sort key. compareValues places null names before non-null
     * ones.
     */
    private val comparator = ChipsContact::userName
    /**
     * Adds a limit=10 query parameter to each Data query, so one filter pass asks for up to 10
     * phone rows and up to 10 email rows.
     */
    private val uriBuilder = ContactsContract.Data.CONTENT_URI.buildUpon().appendQueryParameter("limit", "10")
    private val contentResolver = this.context.contentResolver

    override fun getFilter(): Filter {
        if (filter == null) {
            filter = ContactFilter()
        }
        return filter!!
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Does not notify observers; publishResults calls notifyDataSetChanged after refilling.
     */
    fun clear() {
        items.clear()
    }

    fun getItem(position: Int): ChipsContact {
        return items[position]
    }

    private inner class ContactFilter : Filter() {

        protected override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            // Empty text or a missing READ_CONTACTS permission returns an empty result without
            // querying.
            if (!TextUtils.isEmpty(constraint) &&
                ContextCompat.checkSelfPermission(
                    this@ContactViewAdapter.context,
                    Manifest.permission.READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                var type: Type = Type.PHONE_NUMBER
                val contacts = ArrayList<ChipsContact>()
                // Wraps the text in % so LIKE matches it anywhere in the column. It is passed as
                // selection arguments, not spliced into the SQL.
                val filter = "%$constraint%"

                // Runs twice: the first pass queries phone rows, then type switches to EMAIL for a
                // second pass, and the loop breaks after it.
                while (true) {
                    val selection: String
                    if (type == Type.PHONE_NUMBER) {
                        selection = "mimetype = 'vnd.android.cursor.item/phone_v2' AND (display_name LIKE ? OR data1 LIKE ?) AND (data4 IS NOT NULL)"
                    } else {
                        selection =
                            "mimetype = 'vnd.android.cursor.item/email_v2' AND (display_name LIKE ? OR data4 LIKE ? OR data1 LIKE ?)"
                    }
                    val projection: Array<String?>?
                    projection = if (type == Type.PHONE_NUMBER) {
                        arrayOf(Data.DISPLAY_NAME, Phone.NUMBER, Data.PHOTO_THUMBNAIL_URI)
                    } else {
                        arrayOf(Data.DISPLAY_NAME, Phone.NUMBER, Data.PHOTO_THUMBNAIL_URI)
                    }
                    val selectionArgs: Array<String?>?
                    selectionArgs = if (type == Type.PHONE_NUMBER) {
                        // The argument count must match the ? placeholders in the selection: two
                        // for phone, three for email.
                        arrayOf(filter, filter)
                    } else {
                        arrayOf(filter, filter, filter)
                    }
                    val cursor: Cursor? = contentResolver.query(uriBuilder.build(), projection, selection, selectionArgs, null)
                    if (cursor != null) {
                        // use closes the cursor even if building a contact throws.
                        cursor.use {
                            while (cursor.moveToNext()) {
                                val userName = cursor.getString(0)
                                val value = cursor.getString(1)!!
                                val photoUrl = cursor.getString(2)
                                contacts.add(
                                    ChipsContact(
                                        type,
                                        userName,
                                        photoUrl,
                                        value
                                    )
                                )
                            }
                        }
                    }
                    if (type == Type.PHONE_NUMBER) {
                        type = Type.EMAIL
                    } else {
                        break
                    }
                }
                results.values = contacts
                results.count = contacts.size
            } else {
                results.values = ArrayList<ChipsContact>()
                results.count = 0
            }
            return results
        }

        protected override fun publishResults(
            constraint: CharSequence,
            results: FilterResults?
        ) {
            // A null result leaves the current list untouched.
            val contacts: ArrayList<ChipsContact>? = results?.values as ArrayList<ChipsContact>?
            if(contacts == null) return
            clear()
            if (contacts.size == 0) {
                val number = constraint.toString()
                var formatted: String = number
                val isValidPhoneNumber =  ContactValidator.isValidPhoneNumber(number)
                // Phone takes precedence, so text that validates as a phone number is never
                // treated as an email.
                val isValidEmail = !isValidPhoneNumber && ContactValidator.matchesEmail(number)
                try {
                    if (isValidPhoneNumber) {
                        // Formats with US rules; if formatting throws IllegalStateException the
                        // raw text is kept.
                        formatted = PhoneNumberUtils.formatNumber(number, "US")
                    }
                } catch (e: IllegalStateException) {
                    formatted = number
                }
                // Text that is neither a valid phone nor a valid email leaves the list empty.
                if (isValidPhoneNumber || isValidEmail) {
                    // The placeholder uses a fixed label as its name and unknown = true, which
                    // makes the holder show the unknown-profile icon.
                    contacts.add(
                        ChipsContact(
                            if (isValidPhoneNumber) Type.PHONE_NUMBER else Type.EMAIL,
                            this@ContactViewAdapter.context.getString(R.string.contact_view_adapter_add_contact),
                            null,
                            formatted,
                            true
                        )
                    )
                }
            }
            items.addAll(contacts)

            if (items.size > 1) {
                // Sorts by userName only, so phone and email rows for the same name end up next to
                // each other.
                items.sortWith { r, l ->
                    compareValues(comparator.get(r), comparator.get(l))
                }
            }

            notifyDataSetChanged()
            // Notifies the owner separately, for example so it can show or hide the list based on
            // item count.
            dataObserver.onChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            ContactViewHolder {
        val bindView = ListItemTwoLinesBinding.inflateWithGroup(this.inflater, parent, false)
        return ContactViewHolder(bindView)
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ContactViewHolder (private val binding: ListItemTwoLinesBinding ):
        RecyclerView.ViewHolder(binding.getRoot()) {

        /**
         * Marks the avatar and both text views as masked for FullStory session capture, since they
         * show contact details.
         */
        private fun maskSensitiveFields() {
            FS.mask(binding.ivAvatar)
            FS.mask(binding.firstTextView)
            FS.mask(binding.secondTextView)
        }

        private fun setLetterAvatar(view: ImageView, name: String?) {
            // Falls back to "#" when there is no name. Otherwise it uses the first character of
            // the name, and the name also picks the background colour.
            var letter: String = "#"
            if (TextUtils.isEmpty(name).not()) {
                letter = name!![0].toString()
            }
            val backgroundColor: Int = AvatarColorPalette.INSTANCE.colorForName(name)
            view.setImageBitmap(
                BitmapUtils.createInitialsAvatar(
                    letter,
                    DimensionUtils.dpToPx(view.context, 40),
                    backgroundColor
                )
            )
        }

        fun bind(contact: ChipsContact) {
            maskSensitiveFields()
            // Falls back to the raw phone number or email when the contact has no name.
            binding.firstTextView.text = if (TextUtils.isEmpty(contact.userName)) contact.value else contact.userName
            binding.secondTextView.text = contact.value
            // Avatar precedence is photo URL first, then the unknown icon for placeholder entries,
            // then a letter avatar.
            if (!TextUtils.isEmpty(contact.photoUrl)) {
                ImageLoader.getInstance().displayImage(
                    contact.photoUrl, binding.ivAvatar,
                    DoorImageOptions.getOptions()
                )
            } else if (contact.unknown) {
                FS.Resources_setImageResource(
                    binding.ivAvatar,
                    R.drawable.ic_profile_unknown
                )
            } else {
                setLetterAvatar(binding.ivAvatar, contact.userName)
            }
            // Listeners are reassigned on every bind, so a recycled view always reports its
            // current contact.
            itemView.setOnClickListener { view -> onItemClick(contact) }
            itemView.setOnLongClickListener { view ->
                onItemClick(contact)
                // Returning true consumes the long press, so it does not also trigger the click.
                true
            }
        }
    }
}
