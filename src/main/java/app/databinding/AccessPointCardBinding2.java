/*
 * Binds an elevator and a selected flag onto a card, producing one string for nameTextView.
 * Setters store the value, OR in a dirty bit and request a rebind. executeBindings swaps the bits
 * out under the lock and recomputes the text when 0x1, 0x2 or 0x4 is present. The constructor
 * calls invalidateAll after mapping the views, so the first bind always runs.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elnorel.elnorel.R;

public class AccessPointCardBinding2 extends ElevatorItemCardBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Maps each view id to its slot in the bindings array. Slots 0 and 1, the card and
    // nameTextView, are absent here; they are the views whose tags the constructor clears.
    sViewsWithIds.put(R.id.access_point_touch_bar, 2);
    sViewsWithIds.put(R.id.touch_icon_barrier, 3);
    sViewsWithIds.put(R.id.more_arrow, 4);
    sViewsWithIds.put(R.id.access_point_drag_point, 5);
    sViewsWithIds.put(R.id.layout_access_panel_state, 6);
    sViewsWithIds.put(R.id.access_point_swipe, 7);
    sViewsWithIds.put(R.id.access_point_drag_overlay, 8);
  }

  public AccessPointCardBinding2(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private AccessPointCardBinding2(DataBindingComponent bindingComponent, View root_,
      Object[] bindings) {
    super(bindingComponent, root_, 0
        , (com.google.android.material.card.MaterialCardView) bindings[0]
        , (android.view.View) bindings[8]
        , (android.widget.ImageView) bindings[5]
        , (com.elnorel.elnorel.component.legacy.widget.AccessPointSwipeView) bindings[7]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (com.elnorel.elnorel.component.legacy.widget.AccessPointStateView) bindings[6]
        , (android.widget.ImageView) bindings[4]
        , (androidx.constraintlayout.widget.Barrier) bindings[3]
        );
    // Clears the tags of the two mapped views; setRootTag then ties the root view to this binding.
    this.cardView.setTag(null);
    this.nameTextView.setTag(null);
    setRootTag(root_);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigning 0x4 rather than OR-ing drops any pending 0x1/0x2 bits, which loses nothing
        // because 0x4 alone forces the text to be recomputed from both fields.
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
    // Only ids 13 and 31 are accepted; any other id changes nothing and returns false. The boolean
    // cast unboxes, so a null value for id 31 throws NullPointerException.
    if (13 == variableId) {
      setElevator((com.elnorel.elnorel.model.domain.BmxElevator) variable);
    }
    else if (31 == variableId) {
      setSelected((boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setElevator(@Nullable com.elnorel.elnorel.model.domain.BmxElevator Elevator) {
    this.mElevator = Elevator;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }
  @Override
  public void setSelected(boolean Selected) {
    this.mSelected = Selected;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(31);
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
    com.elnorel.elnorel.model.domain.BmxElevator Elevator = mElevator;
    java.lang.String elevatorName = null;
    boolean Selected = mSelected;
    java.lang.String elevatorNameAccessPointName = null;
    java.lang.String Selectedvalue = null;

    // Records the chosen text form: 0x10 when selected, 0x8 otherwise. Since one of them is always
    // added here, the 0x18 test below passes whenever this one does.
    if ((dirtyFlags & 0x7L) != 0) {
        if(Selected) {
                dirtyFlags |= 0x10L;
        }
        else {
                dirtyFlags |= 0x8L;
        }
    }
    if ((dirtyFlags & 0x18L) != 0) {
        if (Elevator != null) {
            // read elevator.name
            elevatorName = Elevator.getName();
        }
        // Example: name Lobby and access point North give "Lobby - North" when selected and
        // "Lobby" when not. A null elevator leaves elevatorName null, so the selected form becomes
        // "null - null" and the plain form sets null text.
        if ((dirtyFlags & 0x10L) != 0) {
            // read elevator.name + " - " + elevator.accessPointName
            elevatorNameAccessPointName = elevatorName + " - " + (Elevator != null ? Elevator.getAccessPointName() : null);
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {
        // read selected ? elevator.name + " - " + elevator.accessPointName : elevator.name
        Selectedvalue = ((Selected) ? (elevatorNameAccessPointName) : (elevatorName));
    }
    if ((dirtyFlags & 0x7L) != 0) {

        TextViewBindingAdapter.setText(this.nameTextView, Selectedvalue);
    }
  }
  // dirty flag: 0x1 elevator, 0x2 selected, 0x4 full rebind; 0x8/0x10 mark the chosen text form
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
