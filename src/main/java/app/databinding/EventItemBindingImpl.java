/*
 * Wires up a call-log item layout that declares no variables. The constructor resolves six views
 * into the superclass fields and a private root layout. executeBindings only clears the dirty flag
 * because there is nothing to write, and setVariable accepts every id without storing anything.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnorel.elnorel.R;

public class EventItemBindingImpl extends ItemCallsLogBinding  {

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
        // Lists ids for slots 1 to 5. Slot 0, the root ConstraintLayout, is absent and is found by
        // its binding tag.
        viewIdMap = new android.util.SparseIntArray();
        viewIdMap.put(R.id.primary_action, 1);
        viewIdMap.put(R.id.first_text_view, 2);
        viewIdMap.put(R.id.time, 3);
        viewIdMap.put(R.id.second_text_view, 4);
        viewIdMap.put(R.id.right_guideline, 5);
    }
    public EventItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, includedLayouts, viewIdMap));
    }
    private EventItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[2]
                , (android.widget.ImageView) bindings[1]
                , (androidx.constraintlayout.widget.Guideline) bindings[5]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[3]
        );
        this.dirtyFlags = -1L;


        // The root is kept privately because the superclass constructor takes only the five inner
        // views.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit suffices with no variables; it only records that the first pass is
                // pending.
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
        // With nothing to bind, clearing the flag is the whole pass, after which
        // hasPendingBindings reports false.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports every id as handled, including ids this layout never declares, while ignoring
        // the value.
        boolean variableSet = true;
            return variableSet;
    }

}
