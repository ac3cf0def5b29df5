/*
 * Shows one recurring access time as a row: the weekday in the title and the time range in the
 * subtitle, with a guideline for layout. Setting the time through setRecurringTime or setVariable
 * id 21 sets bit 0x1 and requests a rebind. executeBindings takes and clears the bits, reads both
 * getters once, and writes both views whenever bit 0x1 or the full-refresh bit 0x2 is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnorel.elnorel.R;

import java.util.List;

public class TimeItemBinding extends RecurringTimeItemBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the guideline is located by id, into slot 3. Slots 0 to 2 need no id entry, and the
        // array size of 4 covers all of them.
        sViewsWithIds.put(R.id.time_item_guide, 3);
    }

    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    private long mDirtyFlags;

    public TimeItemBinding(@NonNull final androidx.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TimeItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 and 2 are the title and subtitle. The guideline in slot 3 sits between them in
        // the parent's parameter order.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Every bit is set first. invalidateAll, called at the end, then replaces them with 0x2,
        // which mask 0x3 in executeBindings matches.
        this.mDirtyFlags = 0xffffffffffffffffL;
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setRecurringTime(@Nullable app.schedule.RecurringAccessTime RecurringTime) {
        // The field is stored before the bit is set, so any pass that takes the bit reads the
        // newest value.
        this.mRecurringTime = RecurringTime;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not ORed. Mask 0x3 covers this bit, so the next pass rewrites both
                // texts.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (21 == variableId) {
            setRecurringTime((app.schedule.RecurringAccessTime) variable);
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
            // Copying and zeroing under one lock means a concurrent setter's bit survives into a
            // later pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String recurringTimeWeekday = null;
        app.schedule.RecurringAccessTime recurringTime = mRecurringTime;
        List recurringTimeTimeRange = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null time leaves weekday and range null. Both are still passed to the adapters
                // below rather than the writes being skipped.
                if (recurringTime != null) {
                    // read recurringTime.timeRange
                    recurringTimeTimeRange = recurringTime.getTimeRange();
                    // read recurringTime.weekday
                    recurringTimeWeekday = recurringTime.getWeekday();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, recurringTimeWeekday);
            // The raw List from getTimeRange goes to ReservationBindings.setJoinedItems, which
            // decides how its items are shown.
            app.binding.adapters.ReservationBindings.setJoinedItems(this.subtitleText, recurringTimeTimeRange);
        }
    }

    /* flag mapping
        flag 0 (0x1L): recurringTime
        flag 1 (0x2L): null
    flag mapping end*/
}
