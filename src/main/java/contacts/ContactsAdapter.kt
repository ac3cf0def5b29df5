/*
 * Shows a sorted copy of Key entries in a RecyclerView, each row with a display name and an avatar
 * looked up in the device contacts by email or SMS number. Lookups run on a small thread pool,
 * store their results in the synchronized caches and post back to the main thread. There a view's
 * tag, set to the Key id when the lookup was requested, decides whether the result still belongs
 * to that row. Selection is kept by adapter position, and each change calls notifyItemChanged so
 * the row rebinds.
 */
package contacts

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Handler
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.cache2.DoorImageOptions
import app.databinding.ListItemTwoLinesBinding
import app.support.DimensionUtils
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.Key
import com.fullstory.FS
import com.nostra13.universalimageloader.core.ImageLoader
import image.AvatarColorPalette
import image.BitmapUtils
import java.util.Collections
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ContactsAdapter(
    context: Context,
    keys: List<Key>?,
    onItemClick: (Key, View?, Int) -> Unit
) : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {
    /**
     * Copies the given list, so later changes to the caller's list don't reach the adapter; a null
     * list gives an empty adapter.
     */
    private val items: MutableList<Key> = if (keys != null) ArrayList<Key>(keys) else ArrayList<Key>()
    private val onItemClick: (Key, View?, Int) -> Unit = onItemClick
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Handler() binds to the looper of the thread that builds the adapter, so the adapter must be
     * built on the main thread for posted results to update views there.
     */
    private val mainHandler: Handler = Handler()
    /**
     * Caches keyed by email or SMS number. The fetchers store a null key under "#", so a null
     * lookup never hits the cache and is fetched again. The executor's threads write them while
     * binding reads them on the main thread, so each is synchronized.
     */
    private val displayNames: MutableMap<String?, String> = Collections.synchronizedMap(HashMap())
    private val photoUris: MutableMap<String?, String?> = Collections.synchronizedMap(HashMap())

    /**
     * With an unbounded queue the pool never grows past its two core threads, so at most two
     * contact queries run at once and the rest wait in order.
     */
    private val executor: ThreadPoolExecutor = ThreadPoolExecutor(2, 3, 3, TimeUnit.SECONDS, LinkedBlockingQueue())
    private val contentResolver: ContentResolver = context.contentResolver
    /**
     * The limit parameter asks the provider for at most one row, and only the first row is read
     * anyway. build() runs for each query.
     */
    private val dataUriBuilder =
        ContactsContract.Data.CONTENT_URI.buildUpon().appendQueryParameter("limit", "1")
    /**
     * Keyed by adapter position. Only true entries are stored, so size() is the number of selected
     * rows.
     */
    private val selectedItems: SparseBooleanArray = SparseBooleanArray()

    init {
        // sort() needs Key to be Comparable; replaceKeys sorts the same way, so a position means
        // the same thing after either.
        items.sort()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getSelectedCount(): Int {
        return selectedItems.size()
    }

    fun getSelectedIds(): MutableList<Any?> {
        val selectedIds: MutableList<Any?> = ArrayList<Any?>()
        for (i in items.indices) {
            if (selectedItems.get(i)) {
                selectedIds.add(items[i].id)
            }
        }
        return selectedIds
    }

    fun bindContact(holder: ContactViewHolder, position: Int) {
        holder.bind(items[position], selectedItems.get(position), position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ContactViewHolder {
        val binding = ListItemTwoLinesBinding.inflate(LayoutInflater.from(parent.context))
        return ContactViewHolder(binding)
    }

    fun clearSelection() {
        // keyAt(0) is always the lowest selected position. With {2, 5} selected, row 2 and then
        // row 5 is removed and redrawn until the array is empty.
        while (selectedItems.size() > 0) {
            val position = selectedItems.keyAt(0)
            selectedItems.delete(position)
            notifyItemChanged(position)
        }
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        bindContact(holder, position)
    }

    fun toggleSelection(position: Int) {
        setSelectedAt(position, !selectedItems.get(position))
    }

    fun replaceKeys(keys: List<Key>): Boolean {
        items.clear()
        items.addAll(keys)
        items.sort()
        notifyDataSetChanged()
        return true
    }

    private fun setSelectedAt(position: Int, isSelected: Boolean) {
        if (isSelected) selectedItems.put(position, isSelected) else selectedItems.delete(position)
        notifyItemChanged(position)
    }

    private fun loadAvatar(view: ImageView, dto: Key) {
        // Prefers the email when it is non-empty, else the SMS number. A cached entry is shown at
        // once without a new query, even a null URI, which means no photo.
        val useEmail = !TextUtils.isEmpty(dto.email)
        val lookupKey = if (useEmail) dto.email else dto.smsNumber

        if (photoUris.containsKey(lookupKey)) {
            showAvatar(view, photoUris.get(lookupKey), dto)
        } else {
            // The tag records which Key asked, so applyPhotoIfTagged drops the result if the
            // holder was rebound to another Key before the query finished.
            view.setTag(dto.id)
            executor.execute { fetchPhotoUri(view, useEmail, lookupKey, dto) }
        }
    }

    private fun showAvatar(view: ImageView, imageUrl: String?, dto: Key) {
        if (TextUtils.isEmpty(imageUrl)) {
            showInitialsAvatar(view, dto)
        } else {
            ImageLoader.getInstance().displayImage(imageUrl, view, DoorImageOptions.getOptions())
        }
        // Clearing the tag makes any fetch still in flight for this view skip it when its result
        // arrives.
        view.setTag(null)
    }

    private fun queryContactColumn(
        context: Context,
        useEmail: Boolean,
        lookupKey: String?,
        phoneColumn: String,
        emailColumn: String
    ): String? {
        // Without READ_CONTACTS every lookup returns null. Rows then fall back to initials and to
        // the Key's own name or number, and those fallbacks are cached like real results.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        // Match on the email address or on the normalized phone number
        val column = if (useEmail) Email.ADDRESS else Phone.NORMALIZED_NUMBER
        val projection = if (useEmail) emailColumn else phoneColumn
        var value: String? = null
        // Runs on an executor thread. It matches the lookup key, passed as a bound argument,
        // against the email address or normalized number and reads the one projected column from
        // the first row.
        contentResolver.query(
            dataUriBuilder.build(),
            arrayOf<String>(projection),
            String.format(Locale.US, "%s = ? AND %s IS NOT NULL", column, column),
                    arrayOf<String?>(lookupKey),
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                value = cursor.getString(0)
            }
        }
        return if (TextUtils.isEmpty(value)) null else value
    }

    private fun fetchPhotoUri(view: ImageView, useEmail: Boolean, lookupKey: String?, dto: Key) {
        val context = view.getContext()
        var photoUri = queryContactColumn(
            context, useEmail, lookupKey ?: "#",
            Phone.PHOTO_THUMBNAIL_URI, Email.PHOTO_THUMBNAIL_URI
        )
        // A thumbnail URI ending in /photo has those six characters cut off before it is used and
        // cached.
        if (photoUri != null && !TextUtils.isEmpty(photoUri) && photoUri.endsWith("/photo")) {
            photoUri = photoUri.substring(0, photoUri.length - "/photo".length)
        }
        // Cached before the post, so a row bound after this point reads the cache instead of
        // queuing another query.
        photoUris[lookupKey ?: "#"] = photoUri
        val finalPhotoUri = photoUri
        val imageView = view
        val keyDto = dto
        mainHandler.post { applyPhotoIfTagged(imageView, keyDto, finalPhotoUri) }
    }

    private fun applyPhotoIfTagged(view: ImageView, dto: Key, photoUri: String?) {
        if (view.getTag() == dto.id) {
            showAvatar(view, photoUri, dto)
        }
    }

    private fun showInitialsAvatar(view: ImageView, dto: Key) {
        val useEmail = !TextUtils.isEmpty(dto.email)
        val key = if (useEmail) dto.email else dto.smsNumber
        // Uses the name found by loadDisplayName when it is cached, otherwise the email, or "#"
        // for a number. A row keyed by an SMS number therefore shows "#" until its name arrives.
        var displayName = displayNames.get(key)
        if (displayName == null) {
            displayName = if (useEmail) dto.email else "#"
        }
        val initial = if (displayName.isNullOrEmpty()) "#" else displayName.substring(0, 1)
        val sizePx: Int = DimensionUtils.dpToPx(view.getContext(), 40)
        val bgColor = AvatarColorPalette.INSTANCE.colorForName(displayName)
        view.setImageBitmap(BitmapUtils.createInitialsAvatar(initial, sizePx, bgColor))
    }

    private fun loadDisplayName(view: TextView, dto: Key, avatarView: ImageView?) {
        val useEmail = !TextUtils.isEmpty(dto.email)
        val lookupKey = if (useEmail) dto.email else dto.smsNumber
        val name: String

        if (displayNames.containsKey(lookupKey)) {
            val cached = displayNames.get(lookupKey)
            name = cached ?: ""
            view.setTag(null)
        } else {
            view.setTag(dto.id)
            executor.execute { fetchDisplayName(view, useEmail, lookupKey, dto, avatarView) }
            name = lookupKey ?: ""
        }
        view.setText(name)
    }

    private fun fetchDisplayName(view: TextView, useEmail: Boolean, lookupKey: String?, dto: Key, avatarView: ImageView?) {
        val context = view.getContext()
        var result = queryContactColumn(
            context, useEmail, lookupKey ?: "#",
            Phone.DISPLAY_NAME, Email.DISPLAY_NAME
        )

        // Fallback order: the contact's name, then the Key's own name, then the lookup key, then
        // an empty string.
        result = when {
            TextUtils.isEmpty(result) -> {
                if (!TextUtils.isEmpty(dto.name)) dto.name else lookupKey
            }
            else -> result
        }

        val displayName = result ?: ""
        displayNames[lookupKey ?: "#"] = displayName
        // The avatar view is passed along so an initials avatar drawn from the placeholder can be
        // redrawn with the real name.
        mainHandler.post { applyNameIfTagged(view, dto, displayName, lookupKey, avatarView) }
    }

    private fun applyNameIfTagged(view: TextView, dto: Key, name: String, lookupKey: String?, avatarView: ImageView?) {
        if (view.getTag() == dto.id) {
            view.setText(name)
            view.setTag(null)
            // When no photo URI is cached for this key, the avatar is redrawn as initials from the
            // updated displayNames entry. avatarView must be non-null here; bind always passes
            // ivAvatar.
            if (view.getTag() == null && TextUtils.isEmpty(photoUris.get(lookupKey))) {
                showInitialsAvatar(avatarView!!, dto)
            }
        }
    }

    inner class ContactViewHolder(private val binding: ListItemTwoLinesBinding) : RecyclerView.ViewHolder(binding.getRoot()) {


        /**
         * Binds in this order: masking, the name lookup, then either the check icon for a selected
         * row or the avatar lookup, then the second line, the background and the click listeners.
         */
        fun bind(item: Key, isSelected: Boolean, position: Int) {
            val rootView: View = itemView
            maskSensitiveViews()
            loadDisplayName(binding.firstTextView, item, binding.ivAvatar)
            if (isSelected) {
                binding.ivAvatar.setImageResource(R.drawable.circle_check)
            } else {
                loadAvatar(binding.ivAvatar, item)
            }

            binding.secondTextView.setText((if (item.email != null) item.email else item.smsNumber))
            rootView.setBackgroundColor(if (isSelected) ContextCompat.getColor(rootView.getContext(), R.color.black_10) else Color.TRANSPARENT)
            itemView.setBackgroundColor(if (isSelected) ContextCompat.getColor(itemView.getContext(), R.color._e8e8e8) else Color.TRANSPARENT)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A plain tap does nothing until some row is selected, while a long press
                    // always forwards. position is the one captured at bind time.
                    if (getSelectedCount() > 0) onItemClick(item, itemView, position)
                }
            })
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    onItemClick(item, itemView, position)
                    return true
                }
            })
        }

        private fun maskSensitiveViews() {
            binding.let {
                FS.mask(it.ivAvatar)
                FS.mask(it.firstTextView)
                FS.mask(it.secondTextView)
            }
        }
    }
}
