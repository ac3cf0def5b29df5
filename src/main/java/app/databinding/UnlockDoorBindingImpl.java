/*
 * Backs a tap-to-unlock overlay layout. The constructor resolves the root ConstraintLayout and
 * four inner views from a five-slot array and passes the inner views to the superclass. It accepts
 * one variable, a label string under id 34. setLabel only stores it in mLabel: it sets no dirty
 * bit and requests no rebind, and executeBindings never reads it, so no view is updated from the
 * label.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnorel.elnorel.R;

public class UnlockDoorBindingImpl extends FragmentBleTapToUnlockOverlayBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final android.util.SparseIntArray viewIdMap;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    private long dirtyFlags;
    static {
        includedLayouts = null;
        viewIdMap = new android.util.SparseIntArray();
        // Slots 1 to 4 are found by id; slot 0, the root, is found by its binding tag.
        viewIdMap.put(R.id.buildingImage, 1);
        viewIdMap.put(R.id.tvTapToUnlock, 2);
        viewIdMap.put(R.id.connectedRow, 3);
        viewIdMap.put(R.id.tvUseSwipeToOpen, 4);
    }
    public UnlockDoorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }
    private UnlockDoorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the superclass constructor, not the slot numbers: slot 3,
        // connectedRow, comes second and slot 2 comes third.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[1]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[4]
        );
        this.dirtyFlags = -1L;


        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0x2 alone; executeBindings clears whatever is set without testing any
                // bit.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }



    @Override
    @androidx.annotation.RestrictTo(androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP)
    public boolean hasPendingBindings() {
        synchronized(this) {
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
        synchronized(this) {
            // Clearing is the whole pass, so hasPendingBindings turns false without any view
            // changing.
            this.dirtyFlags = 0;
        }
    }
    public void setLabel(@Nullable java.lang.String label) {
        this.mLabel = label;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 34 is handled. A non-String value fails the cast in setLabel's call, null passes
        // through, and any other id returns false.
        if (34 == variableId) {
            setLabel((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

}
