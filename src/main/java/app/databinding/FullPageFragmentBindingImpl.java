/*
 * Binds a full-page layout whose only mapped view is a FragmentContainerView inside a root
 * ConstraintLayout. The constructor resolves both views from a two-slot array, passes the
 * container to the superclass and keeps the root privately. With no variables, executeBindings
 * merely clears dirtyFlags, and setVariable accepts any id.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnorel.elnorel.R;

public class FullPageFragmentBindingImpl extends ActivityReservationRootBinding  {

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
        // Slot 1 is found by id; slot 0, the root, is found through its binding tag.
        viewIdMap.put(R.id.full_page_fragment_container, 1);
    }
    public FullPageFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 2, includedLayouts, viewIdMap));
    }
    private FullPageFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.fragment.app.FragmentContainerView) bindings[1]
        );
        this.dirtyFlags = -1L;

        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tag removes the marker that mapBindings used to locate the root.
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit suffices because the layout declares no variables.
                dirtyFlags = 0x1L;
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
            // No view is written; resetting the flag alone makes hasPendingBindings return false.
            this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Always true, even for ids unrelated to this layout; the value is dropped.
            return variableSet;
    }

}
