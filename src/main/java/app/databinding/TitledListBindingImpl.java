/*
 * Shows an optional title and hands a list of items to a RecyclerView. Each setter stores its
 * value, sets a dirty bit (0x1 for the title, 0x2 for the items) and requests a rebind.
 * executeBindings applies only the parts whose bit, or the full-pass bit 0x4, is set. The title is
 * written and set to GONE when empty, and the items go to ReservationBindings.setRecurringTimes.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.adapters.ReservationBindings;

import java.util.List;

public class TitledListBindingImpl extends TitledListBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * There are no ids to map; mapBindings fills the three slots (root, title, list) without this
   * table.
   */
  private static final SparseIntArray sViewsWithIds = null;

  // views
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1L;

  public TitledListBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private TitledListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[2]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.titleView.setTag(null);
    this.itemsList.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is the full-pass bit, included in both masks that executeBindings uses.
        mDirtyFlags = 0x4L;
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
    // 20 selects the title and 28 the items; any other id returns false.
    if (20 == variableId) {
      setTitle((String) variable);
    }
    else if (28 == variableId) {
      setItems((List) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setTitle(String Title) {
    this.mTitle = Title;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(20);
    super.requestRebind();
  }
  @Override
  public void setItems(List Items) {
    this.mItems = Items;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(28);
    super.requestRebind();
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
    java.lang.String Title = mTitle;
    java.util.List Items = mItems;
    boolean emptyTitle = false;
    int titleViewVisibility = 0;

    // 0x5 is the title bit plus the full-pass bit, so flags of 0x2 from setItems alone skip the
    // title work. TextUtils.isEmpty treats null and "" alike.
    if ((dirtyFlags & 0x5L) != 0) {
        // read TextUtils.isEmpty(title)
        emptyTitle = android.text.TextUtils.isEmpty(Title);
        if((dirtyFlags & 0x5L) != 0) {
            if(emptyTitle) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
            // the title is hidden when it is empty
            titleViewVisibility = ((emptyTitle) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
    }
    // The text is set even when the view is hidden, so a null title leaves the view both empty and
    // GONE.
    if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, Title);
            this.titleView.setVisibility(titleViewVisibility);
        }
    // 0x6 is the items bit plus the full-pass bit. The list is passed unchanged, even when null,
    // to the adapter method.
    if ((dirtyFlags & 0x6L) != 0) {

        ReservationBindings.setRecurringTimes(this.itemsList, Items);
    }
  }
}
