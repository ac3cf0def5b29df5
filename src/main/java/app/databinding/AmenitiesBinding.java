/*
 * Binds the amenities and reservations container layout: a LinearLayout root holding a ComposeView
 * toolbar, a TabLayout and a ViewPager2. The public constructor asks mapBindings for a four-slot
 * array and hands the typed views to the base class. Slot 0 is the root, and slots 1 to 3 come
 * from viewIdIndices. The layout has no binding variables and no observed fields. The dirty flag
 * therefore only records whether executeBindings has run since the last invalidateAll, and a
 * rebind writes no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.elnorel.elnorel.R;
import com.google.android.material.tabs.TabLayout;

public class AmenitiesBinding extends FragmentAmenitiesReservationsContainerBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdIndices = new SparseIntArray();

    static {
        viewIdIndices.put(R.id.amenities_toolbar, 1);
        viewIdIndices.put(R.id.amen_res_tab_layout, 2);
        viewIdIndices.put(R.id.amen_res_view_pager, 3);
    }

    private final LinearLayout rootlayout;
    private long dirtyFlags = -1L;
    public AmenitiesBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 4, includedLayouts,
                        viewIdIndices));
    }

    private AmenitiesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter types, TabLayout, ViewPager2 and then
        // ComposeView, not the slot order, so the ComposeView from slot 1 comes last.
        super(bindingComponent, root, 0
                , (TabLayout) bindings[2]
                , (ViewPager2) bindings[3]
                , (ComposeView) bindings[1]
                );
        this.rootlayout = (LinearLayout) bindings[0];
        this.rootlayout.setTag(null);
        setRootTag(root);
        // Sets the flag to 0x1, so hasPendingBindings reports true until the first executeBindings
        // clears it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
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
            this.dirtyFlags = 0;
        }
    }
}
