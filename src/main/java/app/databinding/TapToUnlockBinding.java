/*
 * Binding with no variables for a tap-to-unlock layout: a ConstraintLayout root with a prompt
 * text, a ButterflyWingAnimation view, two copy texts and a padding view. Its only work is mapping
 * the six views into typed fields once; rebinding just clears the dirty bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.widget.ButterflyWingAnimation;

public class TapToUnlockBinding extends TapToUnlockActionBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTapToUnlock, 1);
        sViewsWithIds.put(R.id.butterflyAnimation, 2);
        sViewsWithIds.put(R.id.tvCopyOne, 3);
        sViewsWithIds.put(R.id.tvCopyTwo, 4);
        sViewsWithIds.put(R.id.view_padding, 5);
    }

    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    private long mDirtyFlags;

    public TapToUnlockBinding(@NonNull final androidx.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        // Six slots: 0 is the root and 1 to 5 come from the id table above.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private TapToUnlockBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed up in the order 2, 3, 4, 1, 5 to match the parent's parameters: the
        // animation, the two copy texts, the prompt, then the padding view.
        super(bindingComponent, root, 0
            , (ButterflyWingAnimation) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[5]
            );
        this.mDirtyFlags = 0xffffffffffffffffL;
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single bit 0x1 is enough. With no expressions, any nonzero value only
                // signals that one executeBindings is pending.
                mDirtyFlags = 0x1L;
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
        
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the bits under the lock is the entire pass, which makes hasPendingBindings
        // false afterwards.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
