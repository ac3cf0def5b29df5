/*
 * Data-binding implementation for the add-guests bottom-sheet layout, which has no binding
 * variables: it maps eleven views into an array and hands them to the superclass constructor. Its
 * dirty-flag cycle uses a single bit: invalidateAll sets it, hasPendingBindings reports it, and
 * executeBindings only clears it without changing any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.elnorel.R;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

public class UniteSettingsHandler extends BottomSheetAddGuestsBinding {
  private static final IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Each ID gets the slot the constructor reads back; slot 0, which the constructor reads as the
    // container, has no entry in this table.
    sViewsWithIds.put(R.id.loading_overlay, 1);
    sViewsWithIds.put(R.id.background_frame, 2);
    sViewsWithIds.put(R.id.add_guests_toolbar, 3);
    sViewsWithIds.put(R.id.add_guest_search_input, 4);
    sViewsWithIds.put(R.id.contacts_add_recipient_button, 5);
    sViewsWithIds.put(R.id.add_guest_chip_group_container, 6);
    sViewsWithIds.put(R.id.add_guest_chip_group, 7);
    sViewsWithIds.put(R.id.snackbar_guideline, 8);
    sViewsWithIds.put(R.id.contacts_recycler_view, 9);
    sViewsWithIds.put(R.id.snack, 10);
  }

  public UniteSettingsHandler(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private UniteSettingsHandler(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 1 is the loading overlay, wrapped with LoadingOverlayBinding.bind when the view was
    // found and passed as null otherwise.
    super(bindingComponent, root, 0
        , (ChipGroup) bindings[7], (HorizontalScrollView) bindings[6], (TextInputLayout) bindings[4]
        , (ConstraintLayout) bindings[0], (Toolbar) bindings[3], (FrameLayout) bindings[2]
        , (AppCompatButton) bindings[5], (RecyclerView) bindings[9]
        , (bindings[1] != null) ? LoadingOverlayBinding.bind((View) bindings[1]) : null
        , (View) bindings[10], (Guideline) bindings[8]);
    this.container.setTag(null);
    setRootTag(root);
    // This sets bit 0x1 so that the first binding pass is scheduled.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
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
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // No view is updated here, so clearing the flag is the whole pass; hasPendingBindings then
      // returns false until invalidateAll runs again.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): any
    flag mapping end*/
}
