/*
 * Concrete binding for the access point detail overlay layout: it fills nine binding slots, hands
 * them to AccessPointDetailOverlayBinding, and keeps the views in step with the title and
 * recurring-times values. Setters record what changed as bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock and updates only the views
 * whose bits are set. The included recurring-times list is a child binding: lifecycle owner,
 * invalidation, pending checks and execution are all forwarded to it, so the two behave as one
 * unit.
 */
package app.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.model.domain.BmxAccessPointReservations;

public class AccessPointStatusBinding extends AccessPointDetailOverlayBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine slots: slot 0 is the root, slot 1 the title view found by its binding tag, slot 2
        // the included list layout, and slots 3 to 8 the views located by resource id below.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        // Registers the include of the recurring-times list layout under the root (slot 0), so
        // mapBindings builds its binding and puts it in slot 2.
        sIncludes.setIncludes(0, 
                new String[]{"layout_list_recurring_times"},
                new int[]{2},
                new int[]{ com.elnorel.elnorel.R.layout.layout_list_recurring_times});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.elnorel.elnorel.R.id.access_point_status_view, 3);
        sViewsWithIds.put(com.elnorel.elnorel.R.id.access_point_closed_info_text, 4);
        sViewsWithIds.put(com.elnorel.elnorel.R.id.access_point_active_reservation_info_group, 5);
        sViewsWithIds.put(com.elnorel.elnorel.R.id.access_point_active_reservation_info_text, 6);
        sViewsWithIds.put(com.elnorel.elnorel.R.id.access_point_manage_reservation_button, 7);
        sViewsWithIds.put(com.elnorel.elnorel.R.id.status_times_separator, 8);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public AccessPointStatusBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 9,
                        sIncludes,
                        sViewsWithIds)
        );
    }

    private AccessPointStatusBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root, Object[] bindings) {
        // The 1 is the local field count: one observed field, the included list binding, which
        // onFieldChange reports as local field 0.
        super(bindingComponent, root, 1
                , (TitledListBinding) bindings[2]
                , (androidx.constraintlayout.widget.Group) bindings[5]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[4]
                , (com.google.android.material.button.MaterialButton) bindings[7]
                , (android.widget.TextView) bindings[1]
                , (com.elnorel.elnorel.component.legacy.widget.AccessPointStateView) bindings[3]
                , (android.view.View) bindings[8]
        );
        // Makes the list binding a child of this one so its changes arrive through onFieldChange.
        setContainedBinding(this.recurringTimesBinding);
        this.titleText.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty and requests the first rebind, so the views get their initial
        // values without any setter call.
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        recurringTimesBinding.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs: 0x10 alone selects every update in executeBindings, since
            // each mask there includes it.
            mDirtyFlags = 0x10L;
        }
        recurringTimesBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (recurringTimesBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 11 and 35 are the ids setTitle and setRecurringTimes pass to notifyPropertyChanged; an
        // id not listed returns false, telling the caller this layout has no such variable.
        if (11 == variableId) {
            setTitle((String) variable);
        }
        else if (2 == variableId) {
            setReservation((BmxAccessPointReservations) variable);
        }
        else if (35 == variableId) {
            setRecurringTimes((java.util.List) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    // The reservation is only stored; it is not bound to any view.
    @Override
    public void setReservation(@Nullable BmxAccessPointReservations Reservation) {
        this.mReservation = Reservation;
    }

    @Override
    public void setRecurringTimes(@Nullable java.util.List RecurringTimes) {
        this.mRecurringTimes = RecurringTimes;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onRecurringTimesChanged((TitledListBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only that case sets bit 0x1 and returns true; any other field id is ignored and returns
     * false.
     */
    private boolean onRecurringTimesChanged(TitledListBinding RecurringTimes, int fieldId) {
        switch (fieldId) {
            // 0 means every property of the included binding changed
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset under the lock, so a setter running during binding sets fresh bits
        // that trigger another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = mTitle;
        java.util.List recurringTimes = mRecurringTimes;

        if ((dirtyFlags & 0x10L) != 0) {

            // The list heading is a fixed string resource, so it is set only when everything is
            // invalidated, not on each data change.
            this.recurringTimesBinding.setTitle(getRoot().getResources().getString(com.elnorel.elnorel.R.string.access_hours_list_label));
        }
        // 0x18 is recurring times (0x8) or invalidate-all (0x10); after setRecurringTimes alone
        // the flags are 0x8, 0x8 & 0x18 is nonzero, and only the list items are pushed.
        if ((dirtyFlags & 0x18L) != 0) {

            this.recurringTimesBinding.setItems(recurringTimes);
        }
        // Example: after setTitle alone the flags are 0x2; 0x2 & 0x10 and 0x2 & 0x18 are zero, so
        // only the title text is set here.
        if ((dirtyFlags & 0x12L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
        }
        // Runs the child's pending bindings now, so the heading and items set above appear in this
        // same pass.
        executeBindingsOn(recurringTimesBinding);
    }
    // dirty flag: 0x1 included list, 0x2 title, 0x8 recurring times, 0x10 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
