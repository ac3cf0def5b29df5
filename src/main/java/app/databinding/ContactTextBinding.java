/*
 * Fills a contact card from one contact object: a name title, a thumbnail icon, a subtitle and a
 * detail line. Setting the contact, directly or through setVariable, sets a dirty bit and requests
 * a rebind. Later, executeBindings takes and clears the bits under the lock, reads the contact's
 * getters once and writes all four views. The subtitle and detail texts depend on whether the
 * contact has a display phone number, so a contact without one still shows its email.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnorel.elnorel.R;

public class ContactTextBinding extends ContactCardBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the container is located by id, into slot 5. Slots 0 to 4 need no id entry, which
        // is why the array size used below is 6.
        sViewsWithIds.put(R.id.contact_text_container, 5);
    }

    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    private long mDirtyFlags;

    public ContactTextBinding(@NonNull final androidx.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ContactTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots reach the parent in its parameter order, not numerically: 2 is the title, 1 the
        // icon, 3 the subtitle, 4 the detail and 5 the container.
        super(bindingComponent, root, 0
            , (com.google.android.material.textview.MaterialTextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (com.google.android.material.textview.MaterialTextView) bindings[3]
            , (com.google.android.material.textview.MaterialTextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            );
        // The constructor starts with every bit set. invalidateAll, called at the end, then
        // replaces the whole word with the full-refresh bit 0x2, so the first pass still updates
        // every view.
        this.mDirtyFlags = 0xffffffffffffffffL;
        this.titleText.setTag(null);
        this.iconView.setTag(null);
        this.subtitleText.setTag(null);
        this.detailText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setContact(@Nullable app.bmx.BmxContact Contact) {
        // The field is written before the bit is set. A pass that takes the bit afterwards
        // therefore reads the new contact.
        this.mContact = Contact;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same variable id that setVariable routes to this setter.
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x2 alone is enough because every check in
                // executeBindings tests mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any id other than 21 returns false and leaves state untouched. A value of the wrong type for
     * id 21 fails the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (21 == variableId) {
            setContact((app.bmx.BmxContact) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing happen together under the lock. A setter that runs during this
            // pass leaves a fresh bit and triggers another rebind, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean contactDisplayPhoneNumberNull = false;
        java.lang.String contactEmail = null;
        boolean contactDisplayPhoneNumberNullContactDisplayPhoneNumber = false;
        java.lang.String contactDisplayPhoneNumber = null;
        java.lang.String contactDisplayName = null;
        app.bmx.BmxContact contact = mContact;
        java.lang.String contactPhotoThumbUri = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null contact every string stays null. The choices below then give a null
                // subtitle and an empty detail.
                if (contact != null) {
                    // read contact.photoThumbUri
                    contactPhotoThumbUri = contact.getPhotoThumbUri();
                    // read contact.displayPhoneNumber
                    contactDisplayPhoneNumber = contact.getDisplayPhoneNumber();
                    // read contact.displayName
                    contactDisplayName = contact.getDisplayName();
                }


                if((dirtyFlags & 0x3L) != 0) {
                    // read contactDisplayPhoneNumber == null
                    dirtyFlags |= contactDisplayPhoneNumber == null ? 0x20L : 0x10L;
                }
                if((dirtyFlags & 0x3L) != 0) {
                    // read contactDisplayPhoneNumber != null
                    dirtyFlags |= contactDisplayPhoneNumber != null ? 0x8L : 0x4L;
                }
            // read contactDisplayPhoneNumber == null
            contactDisplayPhoneNumberNull = (contactDisplayPhoneNumber) == (null);
            // read contactDisplayPhoneNumber != null
            contactDisplayPhoneNumberNullContactDisplayPhoneNumber = (contactDisplayPhoneNumber) != (null);
        }

        // A null number sets bits 0x20 and 0x4, and a present number sets 0x10 and 0x8. Mask 0x28
        // matches in both cases, so the email is read whenever this pass runs with a non-null
        // contact.
        if ((dirtyFlags & 0x28L) != 0) {

                if (contact != null) {
                    // read contact.email
                    contactEmail = contact.getEmail();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, contactDisplayName);
            // The thumbnail URI is passed as is, including null when the contact has none or the
            // contact itself is null.
            app.binding.adapters.ImageBindings.loadUserImage(this.iconView, contactPhotoThumbUri);
            // Example: number X and email Y give subtitle X and detail Y. No number gives subtitle
            // Y and an empty detail, so the email is never shown twice.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, ((contactDisplayPhoneNumberNull) ? (contactEmail) : (contactDisplayPhoneNumber)));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailText, ((contactDisplayPhoneNumberNullContactDisplayPhoneNumber) ? (contactEmail) : ("")));
        }
    }

    /* flag mapping
        flag 0 (0x1L): contact
        flag 1 (0x2L): null
        flag 2 (0x4L): contactDisplayPhoneNumber != null is false
        flag 3 (0x8L): contactDisplayPhoneNumber != null is true
        flag 4 (0x10L): contactDisplayPhoneNumber == null is false
        flag 5 (0x20L): contactDisplayPhoneNumber == null is true
    flag mapping end*/
}
