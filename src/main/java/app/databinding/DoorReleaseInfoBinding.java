/*
 * Concrete binding for the guest activity card layout that shows one door release: panel name,
 * logged time, release method, thumbnail image and key name. setDoorRelease stores the object and
 * sets dirty bit 0x1. executeBindings then reads its five values at once and pushes each to its
 * view through the listed binding adapters. Nothing is observed, so updates happen only through
 * setDoorRelease or invalidateAll.
 */
package app.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxDoorRelease;

public class DoorReleaseInfoBinding extends GuestActivityCardViewBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the contact text container is found by resource id, in slot 6; slots 1 to 5 are
        // found by binding tag and slot 0 is the root.
        sViewsWithIds.put(R.id.contact_text_container, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public DoorReleaseInfoBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 7,
                        sIncludes,
                        sViewsWithIds)
        );
    }

    private DoorReleaseInfoBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root, Object[] bindings) {
        // Local field count 0: the door release object is not registered for change events, so
        // only a new setDoorRelease call triggers a rebind, and onFieldChange returns false.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[5]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.TextView) bindings[4]
        );
        // Clears the binding tags on the five views found by tag; the container in slot 6 was
        // found by id and is not touched.
        this.nameText.setTag(null);
        this.timeText.setTag(null);
        this.addressText.setTag(null);
        this.iconImage.setTag(null);
        this.statusText.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 21 is the id setDoorRelease passes to notifyPropertyChanged; any other id returns false.
        if (21 == variableId) {
            setDoorRelease((BmxDoorRelease) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDoorRelease(@Nullable BmxDoorRelease DoorRelease) {
        this.mDoorRelease = DoorRelease;
        synchronized(this) {
            // The lock guards this read-modify-write against executeBindings, which takes and
            // clears the flags under the same monitor.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BmxDoorRelease doorRelease = mDoorRelease;
        BmxDoorRelease.DoorReleaseMethod doorReleaseMethod = null;
        java.lang.String doorReleasePanelName = null;
        java.lang.String doorReleaseImageThumbUrl = null;
        java.util.Calendar doorReleaseTimestampLoggedAt = null;
        java.lang.String doorReleaseQrKeyName = null;

        // 0x3 covers both the door release bit and invalidate-all, so a new object and a full
        // refresh take the same path.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null door release every local stays null, so null values are passed to
                // each setter below rather than the update being skipped.
                if (doorRelease != null) {
                    // read doorRelease.releaseMethod
                    doorReleaseMethod = doorRelease.getReleaseMethod();
                    // read doorRelease.panelName
                    doorReleasePanelName = doorRelease.getPanelName();
                    // read doorRelease.imageThumbUrl
                    doorReleaseImageThumbUrl = doorRelease.getImageThumbUrl();
                    // read doorRelease.timestampLoggedAt
                    doorReleaseTimestampLoggedAt = doorRelease.getTimestampLoggedAt();
                    // read doorRelease.qrKeyName
                    doorReleaseQrKeyName = doorRelease.getQrKeyName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, doorReleasePanelName);
            app.binding.adapters.DateTimeBindings.setCalendarText(this.timeText, doorReleaseTimestampLoggedAt);
            // The release method drives two adapters on the same view: one chooses its label and
            // the other its colour.
            app.binding.adapters.ReservationBindings.setDoorReleaseLabel(this.addressText, doorReleaseMethod);
            app.binding.adapters.ReservationBindings.setDoorReleaseColor(this.addressText, doorReleaseMethod);
            app.binding.adapters.ImageBindings.loadUserImage(this.iconImage, doorReleaseImageThumbUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, doorReleaseQrKeyName);
        }
    }
    // dirty flag: 0x1 doorRelease, 0x2 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
