/*
 * Data-binding implementation that writes a title string and a subtitle string into two text views
 * of a layout mapped into a five-slot bindings array. Each setter stores its value, sets a dirty
 * bit under the instance lock, notifies observers and requests a rebind. executeBindings later
 * takes a snapshot of the bits, clears them under the same lock, and updates only the views whose
 * own bit or the all bit was set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.components.toolbar.BottomDialogToolbarView;
import com.google.android.material.card.MaterialCardView;

public class NodeAdapter extends SmartLockOverlayBinding {
  private static final IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 3 and 4 hold views with no expressions; the constructor reads slots 0 to 2 as the
    // container, the body text and the title text.
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.card_layout, 4);
  }

  // views
  @NonNull
  private final LinearLayout container;
  @NonNull
  private final TextView titleText;

  public NodeAdapter(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private NodeAdapter(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (MaterialCardView) bindings[4], (TextView) bindings[1], (BottomDialogToolbarView) bindings[3]);
    this.body.setTag(null);
    this.container = (LinearLayout) bindings[0];
    this.container.setTag(null);
    this.titleText = (TextView) bindings[2];
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A plain assignment is enough: bit 0x4 is part of both masks tested in executeBindings,
        // so both texts are written on the next pass.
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only IDs 33 and 34 are handled; any other ID returns false, and a value that is not a String
    // throws ClassCastException.
    if (33 == variableId) {
      setTitle((String) variable);
    }
    else if (34 == variableId) {
      setSubtitle((String) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void setTitle(@Nullable String Title) {
    this.mTitle = Title;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(33);
    super.requestRebind();
  }
  @Override
  public void setSubtitle(@Nullable String Subtitle) {
    this.mSubtitle = Subtitle;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(34);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String title = this.mTitle;
    java.lang.String subtitle = this.mSubtitle;
    // 0x6 covers subtitle or all: after only setTitle the flags are 0x1, and 0x1 & 0x6 is 0, so
    // the body keeps its text.
    if ((dirtyFlags & 0x6L) != 0) {
        TextViewBindingAdapter.setText(this.body, subtitle);
    }
    if ((dirtyFlags & 0x5L) != 0) {
        TextViewBindingAdapter.setText(this.titleText, title);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): title
      flag 1 (0x2L): subtitle
      flag 2 (0x4L): all
    flag mapping end*/
}
