/*
 * Concrete binding for a layout with an included logo-with-text header, a building image, a
 * content container, a title, a description and an action button. It has no variables of its own.
 * Its work is keeping the included header binding in step: invalidation, pending-binding checks,
 * the lifecycle owner and binding execution are all passed on to header. A change to the observed
 * header sets bit 0x1, invalidateAll sets 0x2, and executeBindings clears both and runs the
 * header's pending bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.elnorel.elnorel.R;

public class ListingDetailBinding extends AccessDisabledBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewIdMap;

    static {
        // There are 7 view slots; the include rule places the layout_logo_with_text binding in
        // slot 1, as a child of the root in slot 0.
        includedLayouts = new ViewDataBinding.IncludedLayouts(7);
        includedLayouts.setIncludes(
                0,
                new String[]{"layout_logo_with_text"},
                new int[]{1},
                new int[]{R.layout.layout_logo_with_text}
        );
        // Views that have no binding expressions are found by id and placed in slots 2 to 6,
        // matching the casts passed to the superclass constructor.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.buildingImage, 2);
        viewIdMap.put(R.id.content, 3);
        viewIdMap.put(R.id.title, 4);
        viewIdMap.put(R.id.description, 5);
        viewIdMap.put(R.id.action, 6);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout36;
    private long dirtyFlags = -1L;

    public ListingDetailBinding(@NonNull DataBindingComponent bindingComponent,
                                @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includedLayouts, viewIdMap));
    }

    private ListingDetailBinding(DataBindingComponent bindingComponent,
                                 View root,
                                 Object[] bindings) {
        // A local field count of 1 reserves field 0, which onFieldChange treats as the header
        // binding.
        super(bindingComponent, root, 1, (Button) bindings[6], (ImageView) bindings[2], (LinearLayout) bindings[3], (TextView) bindings[5], (SingleTextBindingBase) bindings[1], (TextView) bindings[4]);
        // Registers the header as a contained binding of this one.
        setContainedBinding(this.header);
        this.rootLayout36 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout36.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        // The header is invalidated as well so that its views are rebuilt together with this
        // layout.
        header.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Bindings are pending if either this binding's flags or the header binding still has work
        // to do.
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id and returns true without storing anything, since this layout
        // declares no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so that the header uses the same lifecycle owner as this binding.
        header.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Local field 0 is the included header; any other field id is ignored.
                return onLogoChanged((SingleTextBindingBase) object, fieldId);
        }
        return false;
    }

    private boolean onLogoChanged(SingleTextBindingBase LogoParam, int fieldId) {
        switch (fieldId) {
            // A field id of 0 stands for a change to the whole header object, which marks bit 0x1.
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
        // executeBindingsOn runs the header's pending bindings right away within this pass instead
        // of waiting for its own scheduled rebind.
        ViewDataBinding.executeBindingsOn(header);
    }
}
