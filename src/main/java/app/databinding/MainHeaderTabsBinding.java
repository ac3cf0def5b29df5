/*
 * Binds a header bar with a back image, a ViewPager and a tab strip to the fields declared in
 * IntercomActivityBinding. mapBindings gathers the views into a five-slot array using viewIds, and
 * the private constructor passes them to the superclass. The dirty flags only track whether a
 * rebind was requested, because executeBindings updates nothing.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.elnorel.elnorel.R;
import com.google.android.material.tabs.TabLayout;

public class MainHeaderTabsBinding extends IntercomActivityBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  @Nullable
  private static final SparseIntArray viewIds;
  static {
    viewIds = new SparseIntArray();
    // Slot numbers 1 to 4 line up with the casts in the private constructor, and slot 0 is the
    // root.
    viewIds.put(R.id.header_layout, 1);
    viewIds.put(R.id.back_imageView, 2);
    viewIds.put(R.id.viewpager, 3);
    viewIds.put(R.id.tab_layout, 4);
  }
  @NonNull
  private final ConstraintLayout rootLayout;

  public MainHeaderTabsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIds));
  }
  private MainHeaderTabsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root,
      @NonNull Object[] bindings) {
    // The superclass order differs from the slot order. For example, slot 2, back_imageView, is
    // passed first as an ImageView, and slot 3, the ViewPager, is passed last.
    super(bindingComponent, root, 0
      , (ImageView) bindings[2]
      , (ConstraintLayout) bindings[1]
      , (TabLayout) bindings[4]
      , (ViewPager) bindings[3]
      );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites any earlier flag value with the single flag 0x1, which is enough to make
        // hasPendingBindings true.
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
    // Clearing the flags under the lock marks the pending rebind as done.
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
