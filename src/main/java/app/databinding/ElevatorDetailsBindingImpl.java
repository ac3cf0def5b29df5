/*
 * Binds a single string, the description, to the title TextView of the elevator details layout;
 * the other views are kept only as references. A bit mask records what has changed: setDescription
 * and invalidateAll each set a bit and ask the library for a rebind. Later, executeBindings takes
 * and clears the mask under the object lock, and writes the text only if one of the relevant bits
 * is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elnorel.elnorel.R;

public class ElevatorDetailsBindingImpl extends ElevatorDetailsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Views that carry an id but no binding expression are found by id and stored at these slots
    // of the bindings array. The title at slot 1 is found through its binding tag instead.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.card_layout, 3);
  }
  
  // views
  @NonNull
  private final LinearLayout mboundView0;

  // dirty flag
  private  long mDirtyFlags = -1;

  public ElevatorDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array has four slots: 0 is the root LinearLayout, 1 the title, 2 the toolbar and 3 the
    // card.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ElevatorDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.material.card.MaterialCardView) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (com.elnorel.elnorel.component.legacy.components.toolbar.BottomDialogToolbarView) bindings[2]
        );
    // The tags used to find these views during mapping are cleared once the views are held in
    // fields.
    this.titleText.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the full-refresh bit; while it is set, the next executeBindings writes the
        // description even if setDescription was never called.
        mDirtyFlags = 0x2L;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 14 is the library-assigned id for the description variable. Any other id returns false, so
    // the caller can tell the value was not consumed.
    if (14 == variableId) {
      setDescription((String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setDescription(@Nullable String Description) {
    this.description = Description;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default :
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String description = this.description;

    // The mask 0x3 covers both the description bit and the full-refresh bit. For example, after
    // construction the mask is 0x2 and 0x2 & 0x3 = 0x2, so the title is set; a later
    // setDescription leaves 0x1, which is also non-zero.
    if ((dirtyFlags & 0x3L) != 0) {
        TextViewBindingAdapter.setText(this.titleText, description);
    }
  }
  /* flag mapping
      flag 0 (0x1L): description
      flag 1 (0x2L): null
    flag mapping end*/
}
