/*
 * Concrete binding for a reservation policies page that only exposes a toolbar and a linear
 * container; it has no variables and no expressions. Its single flag bit exists only to report
 * pending work: invalidateAll sets 0x1 and requests a rebind, and executeBindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.appbar.MaterialToolbar;

public class ReservationPolicyBinding extends ReservationPoliciesBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap;

    static {
        // Both views are found by id, the toolbar into slot 1 and the container into slot 2, with
        // the root in slot 0.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.reservation_policy_page_toolbar, 1);
        viewIdMap.put(R.id.reservation_policy_container, 2);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout3;
    private long dirtyFlags = -1L;

    public ReservationPolicyBinding(@NonNull DataBindingComponent bindingComponent,
                                    @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap));
    }

    private ReservationPolicyBinding(DataBindingComponent bindingComponent,
                                     View root,
                                     Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[2], (MaterialToolbar) bindings[1]);
        this.rootLayout3 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit this binding uses, since it has no variable that needs a bit of
            // its own.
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
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id and returns true without storing anything.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no views to update, clearing the flag is all that is needed for hasPendingBindings
        // to return false afterwards.
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }
}
