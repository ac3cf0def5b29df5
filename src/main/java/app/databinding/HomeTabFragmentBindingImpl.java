/*
 * Concrete binding for the home tab layout. The public constructor has mapBindings walk the
 * inflated tree once, storing the root in slot 0 and every view listed in viewIds in its numbered
 * slot of a 19-element array. The private constructor then casts each slot to its field type and
 * passes them to the parent in the parent's argument order. The layout declares no variables, so
 * the rebind cycle reduces to a dirty flag guarded by the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnorel.elnorel.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public class HomeTabFragmentBindingImpl extends HomeTabFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIds = new SparseIntArray();

    static {
        // Slot numbers must stay unique and below 19, the array size given to mapBindings; an id
        // absent from the tree leaves its slot null, and that becomes a null field.
        viewIds.put(R.id.tv_internet_error, 1);
        viewIds.put(R.id.button_settings, 2);
        viewIds.put(R.id.no_internet_group, 3);
        viewIds.put(R.id.loading_progress, 4);
        viewIds.put(R.id.swipe_refresh_layout, 5);
        viewIds.put(R.id.container, 6);
        viewIds.put(R.id.banner_compose_view, 7);
        viewIds.put(R.id.shortcuts_compose_view, 8);
        viewIds.put(R.id.label_my_access, 9);
        viewIds.put(R.id.label_edit, 10);
        viewIds.put(R.id.search_box, 11);
        viewIds.put(R.id.access_points_card_container, 12);
        viewIds.put(R.id.label_no_items, 13);
        viewIds.put(R.id.rv_access_points, 14);
        viewIds.put(R.id.building_contact_button, 15);
        viewIds.put(R.id.fetching_location_card_compose_view, 16);
        viewIds.put(R.id.allow_location_card_compose_view, 17);
        viewIds.put(R.id.snack, 18);
    }

    public HomeTabFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 19, includedLayouts, viewIds));
    }

    private HomeTabFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order: for example, bindings[12]
        // becomes accessPointsCardContainer and bindings[0], the root, becomes coordinatorLayout.
        super(bindingComponent, root, 0,
                bindings[12] != null ? (MaterialCardView) bindings[12] : null,
                bindings[17] != null ? (ComposeView) bindings[17] : null,
                bindings[7] != null ? (ComposeView) bindings[7] : null,
                bindings[15] != null ? (MaterialButton) bindings[15] : null,
                bindings[2] != null ? (Button) bindings[2] : null,
                bindings[6] != null ? (NestedScrollView) bindings[6] : null,
                bindings[0] != null ? (CoordinatorLayout) bindings[0] : null,
                bindings[16] != null ? (ComposeView) bindings[16] : null,
                bindings[10] != null ? (TextView) bindings[10] : null,
                bindings[9] != null ? (TextView) bindings[9] : null,
                bindings[13] != null ? (TextView) bindings[13] : null,
                bindings[4] != null ? (ProgressBar) bindings[4] : null,
                bindings[3] != null ? (Group) bindings[3] : null,
                bindings[14] != null ? (RecyclerView) bindings[14] : null,
                bindings[11] != null ? (SearchView) bindings[11] : null,
                bindings[8] != null ? (ComposeView) bindings[8] : null,
                bindings[18] != null ? (View) bindings[18] : null,
                bindings[5] != null ? (SwipeRefreshLayout) bindings[5] : null,
                bindings[1] != null ? (TextView) bindings[1] : null);
        // coordinatorLayout is the root view taken from slot 0; its plain tag is cleared before
        // setRootTag records this binding on the root.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        // Marks the binding stale and schedules a pass, so hasPendingBindings is true until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id without storing the value, as the layout has no variables to
        // set.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no expressions to evaluate, clearing the flag is the whole pass.
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;
}
