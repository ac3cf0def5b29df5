/*
 * Concrete binding for the schedule details layout whose root is a ScrollView. It maps nine
 * ID-bearing views (start and end titles, dates and times, a pass-limit description, an error text
 * and a guideline) plus the root into a ten-slot array and passes them to the parent's constructor
 * in that constructor's order. No variables exist, so the dirty flag only marks a pending full
 * rebind, which executeBindings clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public class ScheduleDetailsBinding extends ScheduleDetailsBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Assigns slots 1 to 9; slot 0 is the root, so mapBindings needs 10 slots.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    private final ScrollView mboundView0;
    private long mDirtyFlags;

    static {
        ScheduleDetailsBinding.sViewsWithIds.put(R.id.tv_starts_title, 1);
        ScheduleDetailsBinding.sViewsWithIds.put(R.id.tv_starts_date, 2);
        ScheduleDetailsBinding.sViewsWithIds.put(R.id.tv_starts_time, 3);
        ScheduleDetailsBinding.sViewsWithIds.put(R.id.tv_ends_title, 4);
        ScheduleDetailsBinding.sViewsWithIds.put(R.id.tv_ends_date, 5);
        ScheduleDetailsBinding.sViewsWithIds.put(R.id.tv_ends_time, 6);
        ScheduleDetailsBinding.sViewsWithIds.put(R.id.tv_pass_limit_description, 7);
        ScheduleDetailsBinding.sViewsWithIds.put(R.id.tv_error, 8);
        ScheduleDetailsBinding.sViewsWithIds.put(R.id.guideline, 9);
    }

    public ScheduleDetailsBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // mapBindings fills the 10-element array by matching each view's ID against sViewsWithIds.
        this(component, root, ViewDataBinding.mapBindings(component, root, 10, ScheduleDetailsBinding.sIncludes, ScheduleDetailsBinding.sViewsWithIds));
    }

    private ScheduleDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts reorder slots into the parent's parameter order. For example, slot 9
        // (guideline) comes first and slot 1 (tv_starts_title) comes last.
        super(bindingComponent, root, 0, (Guideline) bindings[9], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[4], (TextView) bindings[8], (TextView) bindings[7], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[1]);
        this.mDirtyFlags = -1;
        ScrollView scrollView = (ScrollView) bindings[0];
        this.mboundView0 = scrollView;
        // Clears the root's tag before setRootTag tags the root with this binding.
        scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag and means a full rebind is pending.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * No variables are declared, so every ID is accepted and nothing is stored.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions, so a pass only clears the pending flag.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
