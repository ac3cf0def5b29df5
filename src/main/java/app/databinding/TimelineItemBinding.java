/*
 * Concrete access-log row binding for a ConstraintLayout layout whose views are all located by id.
 * mapBindings fills a six-slot array, with slot 0 for the root and viewIdIndices supplying slots 1
 * to 5. The private constructor passes the slots in the order AccessLogItemBinding expects:
 * first_text_view becomes title, primary_action becomes icon, right_guideline becomes guideline,
 * second_text_view becomes description and time becomes timestamp. There are no variables or
 * observables, so a rebind only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public class TimelineItemBinding extends AccessLogItemBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdIndices = new SparseIntArray();

    static {
        viewIdIndices.put(R.id.primary_action, 1);
        viewIdIndices.put(R.id.first_text_view, 2);
        viewIdIndices.put(R.id.time, 3);
        viewIdIndices.put(R.id.second_text_view, 4);
        viewIdIndices.put(R.id.right_guideline, 5);
    }

    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;
    public TimelineItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 6, includedLayouts,
                        viewIdIndices));
    }

    private TimelineItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[2]
                , (ImageView) bindings[1]
                , (Guideline) bindings[5]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the flag to 0x1, so hasPendingBindings is true until the first executeBindings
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
        // No observable slots exist (localFieldCount is 0), so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
