/*
 * Concrete binding for the access point swipe layout that finds its views by id and binds no
 * variables. The constructor maps the view tree into a slot array, wraps slot 1 in a nested info
 * binding, and passes each slot to the parent constructor in that constructor's parameter order.
 * From then on the dirty flag only ever holds a single bit, which executeBindings clears without
 * touching any view. Every read and write of the dirty flag in the methods happens under the
 * instance lock.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnorel.elnorel.R;

public class AccessPointSwipeBindingImpl extends AccessPointSwipeBinding {

    /**
     * No included layouts are declared, so mapBindings resolves only the ids listed below.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is left for the root layout.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.always_invisible_thumb, 1);
        sViewsWithIds.put(R.id.swipe_container, 2);
        sViewsWithIds.put(R.id.swipe_idle_group, 3);
        sViewsWithIds.put(R.id.swipe_instruction_label, 4);
        sViewsWithIds.put(R.id.seekbar_filler, 5);
        sViewsWithIds.put(R.id.swipe_seekbar, 6);
        sViewsWithIds.put(R.id.swipe_requesting_group, 7);
        sViewsWithIds.put(R.id.request_filler, 8);
        sViewsWithIds.put(R.id.loading_circle, 9);
        sViewsWithIds.put(R.id.loading_text, 10);
        sViewsWithIds.put(R.id.swipe_unlocked_group, 11);
        sViewsWithIds.put(R.id.unlocked_filler, 12);
        sViewsWithIds.put(R.id.icon_unlocked, 13);
        sViewsWithIds.put(R.id.label_door_opened, 14);
        sViewsWithIds.put(R.id.count_down_timer, 15);
        sViewsWithIds.put(R.id.swipe_error_group, 16);
        sViewsWithIds.put(R.id.error_filler, 17);
        sViewsWithIds.put(R.id.error_text, 18);
        sViewsWithIds.put(R.id.thumb_icon, 19);
        sViewsWithIds.put(R.id.thumb_barrier, 20);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public AccessPointSwipeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count of 21 is the root in slot 0 plus the 20 slots numbered 1 to 20 above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 1 goes through AccessPointInfoBinding.bind only when mapBindings found a view there;
     * otherwise the statusInfo argument is null. The local field count is 0 because no observable
     * fields are tracked.
     */
    private AccessPointSwipeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , bindings[1] != null ? AccessPointInfoBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[15]
            , (android.view.View) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (com.google.android.material.progressindicator.CircularProgressIndicator) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[2]
            , (androidx.constraintlayout.widget.Group) bindings[16]
            , (androidx.constraintlayout.widget.Group) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.Group) bindings[7]
            , (com.elnorel.elnorel.feature.hometab.BmxSeekbar) bindings[6]
            , (androidx.constraintlayout.widget.Group) bindings[11]
            , (android.view.View) bindings[12]
            , (android.widget.ImageView) bindings[19]
            , (androidx.constraintlayout.widget.Barrier) bindings[20]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag on the root layout once the mapping step has read it.
        this.rootLayout.setTag(null);
        // Registers this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, which here only resets the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x1 is the only bit this binding uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work whenever the flag is nonzero, for example right after construction
        // until executeBindings has run.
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
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing under the lock keeps hasPendingBindings consistent with an invalidateAll on
            // another thread; no views are touched because nothing is bound.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
