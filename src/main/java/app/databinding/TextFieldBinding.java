/*
 * Binding for a layout holding a single TextInputLayout inside a FrameLayout root; the input
 * layout is found by id and passed to ValidationEditTextBinding. There are no variables or
 * expressions, so executeBindings only clears mDirtyFlags.
 */
package app.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public class TextFieldBinding extends ValidationEditTextBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The text field sits in slot 1; slot 0, the root, is filled by mapBindings without an id
        // entry.
        sViewsWithIds.put(R.id.textField, 1);
    }
    @NonNull
    private final android.widget.FrameLayout rootLayout;

    public TextFieldBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 2,
                        sIncludes,
                        sViewsWithIds)
        );
    }

    private TextFieldBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root, Object[] bindings) {
        // Local field count 0: nothing is observed, so onFieldChange always returns false.
        super(bindingComponent, root, 0
                , (com.google.android.material.textfield.TextInputLayout) bindings[1]
        );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting value with 0x1 and requests a rebind; that pass clears
        // the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // There is nothing to bind; clearing the flags is all hasPendingBindings needs to return
        // false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // dirty flag: 0x1 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
