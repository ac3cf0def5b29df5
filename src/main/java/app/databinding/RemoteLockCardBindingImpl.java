/*
 * Concrete binding for the remote lock card. The constructor maps the layout's nine views into
 * fields, then invalidates everything so the first pass writes the name. setRemoteLock and
 * invalidateAll set bits in mDirtyFlags under the instance lock and request a rebind;
 * executeBindings later takes and clears those bits and, if any are set, copies the lock's name
 * into lockName.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.widget.AccessPointStateView;
import com.elnorel.elnorel.component.legacy.widget.AccessPointSwipeView;
import com.elnorel.elnorel.model.domain.BmxRemoteLock;
import com.google.android.material.card.MaterialCardView;

public class RemoteLockCardBindingImpl extends RemoteLockCardBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Maps view IDs to slots in the bindings array; slots 0 and 1, the card and lockName, are
    // filled from their layout tags instead, which the constructor clears.
    sViewsWithIds.put(R.id.access_point_touch_bar, 2);
    sViewsWithIds.put(R.id.touch_icon_barrier, 3);
    sViewsWithIds.put(R.id.more_arrow, 4);
    sViewsWithIds.put(R.id.access_point_drag_point, 5);
    sViewsWithIds.put(R.id.layout_access_panel_state, 6);
    sViewsWithIds.put(R.id.access_point_swipe, 7);
    sViewsWithIds.put(R.id.access_point_drag_overlay, 8);
  }

  // bit 0 (0x1L): remoteLock changed; bit 1 (0x2L): everything invalidated
  private long mDirtyFlags = -1L;

  public RemoteLockCardBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 9 is the slot count, indices 0 through 8, matching the casts in the private constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private RemoteLockCardBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (MaterialCardView) bindings[0]
        , (View) bindings[8]
        , (ImageView) bindings[5]
        , (AccessPointSwipeView) bindings[7]
        , (ConstraintLayout) bindings[2]
        , (TextView) bindings[1]
        , (AccessPointStateView) bindings[6]
        , (ImageView) bindings[4]
        , (Barrier) bindings[3]
        );
    this.card.setTag(null);
    this.lockName.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 2L;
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
    // 29 is the same ID passed to notifyPropertyChanged in setRemoteLock; any other ID returns
    // false, and a value of the wrong type throws ClassCastException.
    if (29 == variableId) {
      setRemoteLock((BmxRemoteLock) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setRemoteLock(@Nullable BmxRemoteLock RemoteLock) {
    this.mRemoteLock = RemoteLock;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(29);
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
        // Copying and clearing under the lock means a setter called during this pass marks the
        // binding dirty again for the next one.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    BmxRemoteLock remoteLock = mRemoteLock;
    String remoteLockCnull = null;

    // Mask 0x3 covers both bits: after setRemoteLock alone the flags are 1 and after invalidateAll
    // they are 2, and either rewrites the text; a null lock sets null text.
    if ((dirtyFlags & 0x3L) != 0) {
        if (remoteLock != null) {
          remoteLockCnull = remoteLock.getName();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      TextViewBindingAdapter.setText(this.lockName, remoteLockCnull);
    }
  }
}
