/*
 * Binds a dialog header layout: a LinearLayout root with a FrameLayout toolbar, a close ImageView,
 * a title TextView and a divider View. mapBindings fills a five-slot array, with slot 0 for the
 * root and viewIdIndices supplying slots 1 to 4. The private constructor casts those slots into
 * the base toolbar binding's fields. There are no variables or observable fields, so rebinding
 * only clears the dirty flag. The layout alone configures the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public class DialogHeaderBinding extends ViewBottomDialogToolbarBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdIndices = new SparseIntArray();

    static {
        viewIdIndices.put(R.id.toolbar, 1);
        viewIdIndices.put(R.id.closeImageView, 2);
        viewIdIndices.put(R.id.titleTextView, 3);
        viewIdIndices.put(R.id.divider, 4);
    }

    private final LinearLayout rootlayout;
    private long dirtyFlags = -1L;
    public DialogHeaderBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 5, includedLayouts,
                        viewIdIndices));
    }

    private DialogHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed as 2, 4, 3, 1 to match the base constructor's parameter types
        // (ImageView, View, TextView, FrameLayout), not the index order.
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (View) bindings[4]
                , (TextView) bindings[3]
                , (FrameLayout) bindings[1]
                );
        this.rootlayout = (LinearLayout) bindings[0];
        // Clearing the root's tag removes the marker mapBindings used to find it, and setRootTag
        // then records this binding on the root view.
        this.rootlayout.setTag(null);
        setRootTag(root);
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
