/*
 * Binds one door release object to a screen with a title, an image, a status label and a toolbar.
 * setDoorRelease stores the object, sets dirty bit 0x1 and requests a rebind, while invalidateAll
 * sets bit 0x2 instead. executeBindings takes and clears the flags under the lock, reads every
 * displayed value from the object once, and then pushes all of them to the views through binding
 * adapters, so either bit redraws the whole screen. A null object leaves every value null, and
 * those nulls are bound.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.elnorel.elnorel.R;

public class DoorReleaseDetailBindingImpl extends DoorActivityViewerBinding {

    /**
     * With no id table the four bound views are found through the tags the mapping step reads,
     * giving five slots with the root in slot 0.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public DoorReleaseDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DoorReleaseDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (com.github.chrisbanes.photoview.PhotoView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        // Each bound view's tag is cleared after mapping, just as the root's is below.
        this.textTitle.setTag(null);
        this.photoView.setTag(null);
        this.textStatus.setTag(null);
        this.toolbar.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit; it stays separate from 0x1 so that setDoorRelease
                // and invalidateAll each leave their own mark.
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
        if (5 == variableId) {
            setDoorRelease((com.elnorel.elnorel.model.domain.BmxDoorRelease) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDoorRelease(@Nullable com.elnorel.elnorel.model.domain.BmxDoorRelease DoorRelease) {
        this.doorRelease = DoorRelease;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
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
            // Snapshot, then clear: a setDoorRelease that lands after this point sets the flag
            // again and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so that every value in this pass comes from the same object, even
        // if the field is replaced meanwhile.
        com.elnorel.elnorel.model.domain.BmxDoorRelease doorRelease = this.doorRelease;
        java.lang.String doorReleasePanelName3 = null;
        java.lang.String doorReleaseImageMediumUrl = null;
        java.util.Calendar doorReleaseTimestampLoggedAt7 = null;
        com.elnorel.elnorel.model.domain.BmxDoorRelease.DoorReleaseMethod doorReleaseReleaseMethod9 = null;
        java.lang.String doorReleaseFullUserName5 = null;

        // The mask 0x3 covers both bits; for example, flags of 0x2 after invalidateAll still
        // re-read the object, and 0x1 after setDoorRelease does the same.
        if ((dirtyFlags & 0x3L) != 0) {



                // On a null object the getters are skipped and the locals keep their null
                // defaults, so the views below are bound with null values.
                if (doorRelease != null) {
                    // read doorRelease.panelName
                    doorReleasePanelName3 = doorRelease.getPanelName();
                    // read doorRelease.imageMediumUrl
                    doorReleaseImageMediumUrl = doorRelease.getImageMediumUrl();
                    // read doorRelease.timestampLoggedAt
                    doorReleaseTimestampLoggedAt7 = doorRelease.getTimestampLoggedAt();
                    // read doorRelease.releaseMethod
                    doorReleaseReleaseMethod9 = doorRelease.getReleaseMethod();
                    // read doorRelease.fullUserName
                    doorReleaseFullUserName5 = doorRelease.getVisitorName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTitle, doorReleasePanelName3);
            // The placeholder drawable is resolved from the photo view's context on every pass and
            // handed to the image adapter together with the URL.
            app.binding.adapters.ImageBindings.loadImageWithPlaceholder(this.photoView, doorReleaseImageMediumUrl, AppCompatResources.getDrawable(this.photoView.getContext(), R.drawable.ic_user_filled));
            // The label and the color both come from the same release method in the same pass, so
            // they always change together.
            app.binding.adapters.ReservationBindings.setDoorReleaseLabel(this.textStatus, doorReleaseReleaseMethod9);
            app.binding.adapters.ReservationBindings.setDoorReleaseColor(this.textStatus, doorReleaseReleaseMethod9);
            // The toolbar subtitle comes from the logged timestamp, and the title on the next line
            // comes from the visitor name read above.
            app.binding.adapters.DateTimeBindings.setToolbarSubtitle(this.toolbar, doorReleaseTimestampLoggedAt7);
            this.toolbar.setTitle(doorReleaseFullUserName5);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): doorRelease
        flag 1 (0x2L): null
    flag mapping end*/
}
