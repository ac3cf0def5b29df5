/*
 * Binds a smart-lock object to a card layout and shows the lock's name in titleText. The
 * constructor maps fourteen views, with the card as slot 0, and then invalidates. setSmartLock
 * stores the object and marks it dirty. executeBindings then reads getName once per pass and
 * writes it through the TextView binding adapter. A null lock yields a null name, which clears the
 * title text.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxSmartLock;

public class SmartLockCardBinding2 extends SmartLockCardBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slots 0 (card) and 1 (titleText) are absent from this map; both have their tags cleared in the
   * constructor instead.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.access_point_touch_bar, 2);
    sViewsWithIds.put(R.id.iv_ble_icon, 3);
    sViewsWithIds.put(R.id.iv_sync_icon, 4);
    sViewsWithIds.put(R.id.touch_icon_barrier, 5);
    sViewsWithIds.put(R.id.more_arrow, 6);
    sViewsWithIds.put(R.id.access_point_drag_point, 7);
    sViewsWithIds.put(R.id.label_ble_instructions, 8);
    sViewsWithIds.put(R.id.ble_tap_to_unlock_button, 9);
    sViewsWithIds.put(R.id.label_ble_other_instructions, 10);
    sViewsWithIds.put(R.id.layout_access_panel_state, 11);
    sViewsWithIds.put(R.id.access_point_swipe, 12);
    sViewsWithIds.put(R.id.access_point_drag_overlay, 13);
  }

  private long mDirtyFlags = -1L;

  public SmartLockCardBinding2(DataBindingComponent bindingComponent,
      View root) {
    // 14 slots: the card root, titleText, and the twelve ids mapped above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  private SmartLockCardBinding2(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The casts follow the parent constructor's parameter order, so slots appear out of order; for
    // example, bindings[13] is passed second.
    super(bindingComponent, root, 0
        , (com.google.android.material.card.MaterialCardView) bindings[0]
        , (android.view.View) bindings[13]
        , (android.widget.ImageView) bindings[7]
        , (com.elnorel.elnorel.component.legacy.widget.AccessPointSwipeView) bindings[12]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (com.google.android.material.button.MaterialButton) bindings[9]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[8]
        , (com.elnorel.elnorel.component.legacy.widget.AccessPointStateView) bindings[11]
        , (android.widget.ImageView) bindings[6]
        , (androidx.constraintlayout.widget.Barrier) bindings[5]
        );
    this.card.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 forces a full pass; 0x1 is the smart-lock bit.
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
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // 32 is the only variable id handled; any other id returns false.
    if (32 == variableId) {
      setSmartLock((BmxSmartLock) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setSmartLock(BmxSmartLock smartLock) {
    // The field is assigned before the flag is set, so executeBindings, which reads
    // this.smartLock, sees the new value.
    this.smartLock = smartLock;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(32);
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
    java.lang.String smartLockName = null;
    // Read into a local once, so the null check and getName use the same object.
    com.elnorel.elnorel.model.domain.BmxSmartLock smartLock = this.smartLock;

        // 0x3 matches either the smart-lock bit or the full-pass bit. For example, flags of 0x1
        // after setSmartLock and 0x2 after invalidateAll both pass.
        if ((dirtyFlags & 0x3L) != 0) {

                if (smartLock != null) {
                    // read smartLock.name
                    smartLockName = smartLock.getName();
                }
        }
    if ((dirtyFlags & 0x3L) != 0) {

            // Uses the same mask, so the title is rewritten on every pass that read the name. A
            // null lock leaves smartLockName null and clears the text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, smartLockName);
        }
  }
}
