/*
 * Concrete binding for the building selector layout. The public constructor has mapBindings walk
 * the inflated tree once and fill a three-slot array, and the private constructor casts those
 * slots into the parent's fields. With no variables or expressions, the rebind cycle only tracks
 * whether a pass is pending: invalidateAll sets the flag, and executeBindings clears it under the
 * instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.elnorel.R;

public class BuildingSelectorViewBindingImpl extends BuildingSelectorViewBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  @Nullable
  private static final SparseIntArray viewIds = new SparseIntArray();

  static {
    // Maps a view id to its slot in the bindings array, with slot 0 kept for the root; a view with
    // id selector_top_sheet lands in bindings[1] and becomes selectorTopSheet.
    viewIds.put(R.id.selector_top_sheet, 1);
    viewIds.put(R.id.building_recycler_view, 2);
  }

  @NonNull
  private final CoordinatorLayout rootLayout;

  public BuildingSelectorViewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, viewIds));
  }

  private BuildingSelectorViewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0,
      bindings[2] != null ? (RecyclerView) bindings[2] : null,
      bindings[1] != null ? (FrameLayout) bindings[1] : null);
    this.rootLayout = bindings[0] != null ? (CoordinatorLayout) bindings[0] : null;
    // Clears the root's plain tag before setRootTag records this binding on the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // One bit is enough to mean everything is stale, since no variable has a flag of its own.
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // There is nothing to push into views, so clearing the flag is the whole pass and makes
      // hasPendingBindings report false.
      this.dirtyFlags = 0;
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;
}
