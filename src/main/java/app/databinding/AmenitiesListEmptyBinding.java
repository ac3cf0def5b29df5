/*
 * Wraps a ConstraintLayout-rooted layout holding a RecyclerView, a Group with title and info
 * texts, and a LinearLayout with id initialProgressBar. It locates each view by id and fills the
 * FragmentAmenitiesListBinding fields. Nothing is bound by expression, so the dirty flag only
 * tracks a requested rebind, and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.elnorel.R;

public class AmenitiesListEmptyBinding extends FragmentAmenitiesListBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Assigns slots 1 to 5, with the root in slot 0. The size 6 passed to mapBindings must stay one
   * more than the highest slot.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.amenity_nothing_group, 1);
    sViewsWithIds.put(R.id.amenity_list_nothing_title, 2);
    sViewsWithIds.put(R.id.amenity_list_nothing_info, 3);
    sViewsWithIds.put(R.id.initialProgressBar, 4);
    sViewsWithIds.put(R.id.amenity_list_recycler, 5);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  private long mDirtyFlags = -1;

  public AmenitiesListEmptyBinding(@NonNull final DataBindingComponent bindingComponent,
      @NonNull final View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private AmenitiesListEmptyBinding(@NonNull final DataBindingComponent bindingComponent,
      @NonNull final View root, @NonNull final Object[] bindings) {
    // Argument order follows the superclass constructor: info text (slot 3), title (2), recycler
    // (5), group (1), then the progress LinearLayout (4). Swapping either side binds the wrong
    // view or fails a cast.
    super(bindingComponent, root, 0
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        , (RecyclerView) bindings[5]
        , (Group) bindings[1]
        , (LinearLayout) bindings[4]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Marks one pending rebind. requestRebind schedules executeBindings rather than running it
      // at once.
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // this layout has no variables
    return true;
  }

  @Override
  protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    // Returning false means no field change ever triggers a rebind in this layout.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
