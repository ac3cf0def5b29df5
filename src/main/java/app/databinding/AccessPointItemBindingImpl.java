/*
 * Binds an access point card layout to a BmxAccessPoint so that the card's name text follows the
 * bound access point's name. The constructor resolves the layout's ten views into the superclass
 * fields and then marks everything dirty. setAccessPoint and invalidateAll set a bit in dirtyFlags
 * and ask for a rebind; executeBindings later consumes those bits and writes the name. dirtyFlags
 * is the only state shared between the setters and executeBindings, and they touch it only under
 * the object's lock.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxAccessPoint;

public class AccessPointItemBindingImpl extends AccessPointCardBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    /**
     * Maps view ids to slots of the ten-entry bindings array. Slots 0 and 1 are not listed, so
     * those two views are found through their binding tags instead of by id.
     */
    @Nullable
    private static final android.util.SparseIntArray viewIdMap;


    /**
     * Pending-change bits: 0x1 means the access point variable changed, 0x2 means every binding
     * must be refreshed, and zero means nothing is pending.
     */
    private long dirtyFlags;

    static {
        includedLayouts = null;
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.access_point_touch_bar, 2);
        viewIdMap.put(R.id.iv_ble_icon, 3);
        viewIdMap.put(R.id.touch_icon_barrier, 4);
        viewIdMap.put(R.id.more_arrow, 5);
        viewIdMap.put(R.id.access_point_drag_point, 6);
        viewIdMap.put(R.id.layout_access_panel_state, 7);
        viewIdMap.put(R.id.access_point_swipe, 8);
        viewIdMap.put(R.id.access_point_drag_overlay, 9);
    }

    public AccessPointItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 10, includedLayouts, viewIdMap));
    }

    private AccessPointItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means no observable fields are tracked, which is why onFieldChange
        // can ignore every call.
        super(bindingComponent, root, 0
                , (com.google.android.material.card.MaterialCardView) bindings[0]
                , (android.view.View) bindings[9]
                , (android.widget.ImageView) bindings[6]
                , (com.elnorel.elnorel.component.legacy.widget.AccessPointSwipeView) bindings[8]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.TextView) bindings[1]
                , (com.elnorel.elnorel.component.legacy.widget.AccessPointStateView) bindings[7]
                , (android.widget.ImageView) bindings[5]
                , (androidx.constraintlayout.widget.Barrier) bindings[4]
        );
        // Starts with all bits set; invalidateAll below narrows the value to 0x2.
        this.dirtyFlags = -1L;

        // Clears the binding tags that mapBindings used to find these two views.
        this.cardView.setTag(null);
        this.nameText.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x2 already triggers every binding that 0x1 would.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }


    @Override
    @androidx.annotation.RestrictTo(androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP)
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    @androidx.annotation.RestrictTo(androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP)
    protected void executeBindings() {
        // Copies and clears the flags in one locked step. A setter that runs during the pass
        // therefore sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.elnorel.elnorel.model.domain.BmxAccessPoint accessPoint = this.mAccessPoint;

        java.lang.String accessPointName = null;

        // Mask 0x3 covers both bits. After setAccessPoint the flags are 0x1, and 0x1 & 0x3 = 1, so
        // the name is read. After invalidateAll, 0x2 & 0x3 = 2, with the same result. With flags
        // at 0, nothing is touched.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null access point leaves accessPointName null, and that null is still passed to
            // setText below.
            if (accessPoint != null) {
                // read accessPoint.name
                accessPointName = accessPoint.getName();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, accessPointName);
        }
    }

    @Override
    public void setAccessPoint(@Nullable BmxAccessPoint accessPoint) {
        // The field is written before the flag is set, so the pass requested below reads the new
        // value.
        this.mAccessPoint = accessPoint;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Id 1 is the same id that setVariable routes to this method.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            setAccessPoint((com.elnorel.elnorel.model.domain.BmxAccessPoint) variable);
        } else {
            // Unknown ids are reported as not handled instead of throwing; a known id with a value
            // of the wrong type fails the cast above.
            variableSet = false;
        }
        return variableSet;
    }

}
