/*
 * Concrete binding for a spinner unit row that shows an icon and a label from one UnitSpinnerItem
 * variable. setUnit stores the item, sets dirty bit 1, announces property 6 and requests a rebind;
 * invalidateAll sets bit 2. executeBindings takes the flags under lock and, when either bit is
 * set, reads the item's selected state and display text. It then pushes a selected or unselected
 * drawable and the text into the views.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elnorel.elnorel.R;

import unitspinner.UnitSpinnerItem;

public class UnitItemBinding extends SpinnerUnitSelectorItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  @NonNull
  private final ConstraintLayout mboundView0;

  /**
   * Bit 1 means the unit changed and bit 2 means a full rebind; mask 3 covers both.
   */
  private long mDirtyFlags = -1;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  public UnitItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root in 0, the label in 1 and the icon in 2, all filled from binding tags
    // because no IDs are mapped.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private UnitItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes slot 2 as the parent's icon and slot 1 as its label.
    super(bindingComponent, root, 0
        , (ImageView) bindings[2]
        , (TextView) bindings[1]
    );
    // Clears the binding tags on the icon, the root and the label before setRootTag tags the root
    // with this binding.
    this.icon.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.label.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 2 is the full-rebind flag; it is enough to pass the mask 3 check in executeBindings.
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
    // Only ID 6 is handled, matching the notifyPropertyChanged ID in setUnit; any other ID returns
    // false.
    if (6 == variableId) {
      setUnit((UnitSpinnerItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setUnit(@Nullable UnitSpinnerItem Unit) {
    // The cast in setVariable passes null through, so a null unit is accepted and handled in
    // executeBindings.
    this.mUnit = Unit;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Property 6 is notified before the rebind is requested, so observers see the change even if
    // the rebind is deferred.
    notifyPropertyChanged(6);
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
      // The flags are copied and cleared together under the lock, so a change made during this
      // pass schedules another rebind instead of being dropped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    UnitSpinnerItem unit = mUnit;
    boolean unitisSelectedField = false;
    java.lang.String unitdisplayTextField = null;
    java.lang.Object unitIsSelectedViewGetDrawableIcon = null;

    // Both bits lead to the same full recomputation; nothing is updated selectively.
    if ((dirtyFlags & 0x3L) != 0) {

        // With a null unit, selected stays false and the text stays null, so the row shows the
        // unselected icon and null text.
        if (unit != null) {
          // read Unit.isSelected
          unitisSelectedField = unit.getSelected();
          // read Unit.displayText
          unitdisplayTextField = unit.getDisplayText();
        }

        // Bit 8 records the selected branch and bit 4 the unselected one; neither is read later in
        // this pass.
        if((dirtyFlags & 0x3L) != 0) {
          if(unitisSelectedField) {
              dirtyFlags |= 0x8L;
          }
          else {
              dirtyFlags |= 0x4L;
          }
        }
      // read AppCompatResources.getDrawable(icon.getContext(), unit.isSelected ? R.drawable.ic_unit_selected : R.drawable.ic_unit_unselected)
        unitIsSelectedViewGetDrawableIcon = AppCompatResources.getDrawable(icon.getContext(), ((unitisSelectedField) ? (R.drawable.ic_unit_selected) : (R.drawable.ic_unit_unselected)));
    }
    // Uses the same mask as the computation above, so the views receive only values computed in
    // this pass.
    if ((dirtyFlags & 0x3L) != 0) {
        ImageViewBindingAdapter.setImageDrawable(this.icon, (Drawable) unitIsSelectedViewGetDrawableIcon);
        // read Unit.displayText
        TextViewBindingAdapter.setText(this.label, unitdisplayTextField);
    }
  }
}
