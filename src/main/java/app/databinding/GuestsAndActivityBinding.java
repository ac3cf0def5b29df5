/*
 * Binds a screen made of a toolbar, a tab strip, a ViewPager2 pager and a fragment container to
 * the fields declared in GuestsAndActivityTabFragmentBinding. mapBindings fills a five-slot array
 * from the root and the ids in viewIds, and the private constructor hands each slot to the
 * superclass in the order it expects. The dirty-flag methods only record and clear a pending
 * rebind, because executeBindings updates no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elnorel.elnorel.R;
import com.google.android.material.tabs.TabLayout;

public class GuestsAndActivityBinding extends GuestsAndActivityTabFragmentBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  @Nullable
  private static final SparseIntArray viewIds;
  static {
    // Slots 1 to 4 belong to these ids and slot 0 to the root, which is why mapBindings is given
    // 5.
    viewIds = new SparseIntArray();
    viewIds.put(R.id.guests_and_activity_toolbar, 1);
    viewIds.put(R.id.guests_and_activity_tab_layout, 2);
    viewIds.put(R.id.guests_and_activity_pager, 3);
    viewIds.put(R.id.door_release_fragment_container, 4);
  }
  @NonNull
  private final ConstraintLayout rootLayout;

  public GuestsAndActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIds));
  }
  private GuestsAndActivityBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root,
      @NonNull Object[] bindings) {
    // The superclass takes the views in a different order than their slot numbers. Slot 4, the
    // fragment container, comes first and slot 1, the toolbar, comes last, so a swapped index
    // would fail on the cast or bind the wrong view.
    super(bindingComponent, root, 0
      , (FragmentContainerView) bindings[4]
      , (ViewPager2) bindings[3]
      , (TabLayout) bindings[2]
      , (Toolbar) bindings[1]
      );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Setting the flag before requestRebind makes the scheduled executeBindings see work
        // pending.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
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
    long dirtyFlags = 0;
    // The flags are read and cleared under the same lock that invalidateAll uses, so a concurrent
    // invalidate is either consumed here or left set for the next pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
    flag 0 (0x1L): null
    flag mapping end*/
}
