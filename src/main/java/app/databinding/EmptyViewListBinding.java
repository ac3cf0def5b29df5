/*
 * Binds the views of a list screen to the fields declared in VkFragmentBinding: a swipe-refresh
 * container, a recycler list, an empty-state panel with two texts, and a progress overlay. The
 * public constructor has mapBindings gather the views into an array indexed by viewIds. The
 * private constructor casts each slot to its field type. executeBindings only snapshots and clears
 * the dirty flags, so a rebind changes no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnorel.elnorel.R;

public class EmptyViewListBinding extends VkFragmentBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  @Nullable
  private static final SparseIntArray viewIds;
  static {
    // Each id gets a slot from 1 to 7, and slot 0 is the root, so mapBindings must be given an
    // array size of 8.
    viewIds = new SparseIntArray();
    viewIds.put(R.id.swipeRefreshLayout, 1);
    viewIds.put(R.id.recyclerView, 2);
    viewIds.put(R.id.empty_view, 3);
    viewIds.put(R.id.tv_no_keys_title, 4);
    viewIds.put(R.id.tv_no_keys_title_description, 5);
    viewIds.put(R.id.empty_view_progress, 6);
    viewIds.put(R.id.empty_view_progress_bar, 7);
  }
  @NonNull
  private final FrameLayout rootLayout;

  public EmptyViewListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includedLayouts, viewIds));
  }
  private EmptyViewListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root,
      @NonNull Object[] bindings) {
    // Slot numbers must match viewIds. For example, slot 3 holds R.id.empty_view and becomes
    // emptyView, and slot 6 holds empty_view_progress and becomes emptyViewProgress.
    super(bindingComponent, root, 0
      , (LinearLayout) bindings[3]
      , (FrameLayout) bindings[6]
      , (ProgressBar) bindings[7]
      , (RecyclerView) bindings[2]
      , (SwipeRefreshLayout) bindings[1]
      , (TextView) bindings[4]
      , (TextView) bindings[5]
      );
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Records this binding on the root view so it can later be looked up from that view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any non-zero value counts as pending, so hasPendingBindings reports true until
        // executeBindings resets the flags to 0.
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
