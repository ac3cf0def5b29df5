/*
 * Concrete binding for a reservation list screen that locates ten views by id and binds no
 * variables: a chip group, three chips, an empty-state layout with two text views, a progress
 * layout, a refresh layout and a recycler. The constructor maps them into eleven slots, forwards
 * them to the parent, tags the root with this binding and marks it dirty. executeBindings then
 * only clears the flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnorel.elnorel.R;

public class ReservationListFragmentBindingImpl extends FragmentReservationListBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The values in this table are slot indexes, 1 to 10, while slot 0 holds the LinearLayout
     * root.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.reservation_list_choice_chips, 1);
        sViewsWithIds.put(R.id.all_list_chip, 2);
        sViewsWithIds.put(R.id.scheduled_list_chip, 3);
        sViewsWithIds.put(R.id.completed_list_chip, 4);
        sViewsWithIds.put(R.id.reservation_empty_view, 5);
        sViewsWithIds.put(R.id.tv_no_reservations_title, 6);
        sViewsWithIds.put(R.id.tv_no_reservations_title_description, 7);
        sViewsWithIds.put(R.id.initialProgressBar, 8);
        sViewsWithIds.put(R.id.swipe_refresh_layout, 9);
        sViewsWithIds.put(R.id.reservation_recycler, 10);
    }
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public ReservationListFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root plus the ten ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ReservationListFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass constructor's parameter order, not slot order. For
        // example, slot 5 is passed third and slot 1 fifth.
        super(bindingComponent, root, 0
            , (com.google.android.material.chip.Chip) bindings[2]
            , (com.google.android.material.chip.Chip) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[8]
            , (com.google.android.material.chip.ChipGroup) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (com.google.android.material.chip.Chip) bindings[3]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        // Slot 0 is cast to LinearLayout, so a different root type fails here.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The binding defines only bit 0x1.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings pass.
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
        // Clearing the flag is the whole binding pass, because no values are bound.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
