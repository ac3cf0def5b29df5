/*
 * Concrete binding for layout_modal_bottom_sheet that only looks up views; it takes no variables,
 * and executeBindings merely clears the dirty flag. The constructor maps three views into an
 * array, passes them to the superclass, clears the container's tag and tags the root. It then
 * calls invalidateAll, so one empty bind is scheduled.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public class LayoutModalBottomSheetBindingImpl extends LayoutModalBottomSheetBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slot 0 is the root container, and the toolbar and scroll view get slots 1 and 2. The
    // constructor casts the slots in the order container, scroll view, toolbar.
    sViewsWithIds.put(R.id.modal_bottom_sheet_toolbar, 1);
    sViewsWithIds.put(R.id.modal_bottom_sheet_content_scroll_view, 2);
  }

  public LayoutModalBottomSheetBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private LayoutModalBottomSheetBindingImpl(DataBindingComponent bindingComponent, View root_,
      Object[] bindings) {
    super(bindingComponent, root_, 0
        , (android.widget.LinearLayout) bindings[0]
        , (androidx.core.widget.NestedScrollView) bindings[2]
        , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
        );
    this.container.setTag(null);
    setRootTag(root_);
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
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // No variables exist, so any id is accepted and nothing is stored.
      return variableSet;
  }



  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
