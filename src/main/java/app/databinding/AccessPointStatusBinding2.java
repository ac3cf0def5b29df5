/*
 * Wraps an inflated layout that holds a status chip, a next-open time text, and an
 * additional-description card with its text. It finds all four views by id in one pass and passes
 * them to the superclass fields. No variables or observable fields are bound, so the dirty flag
 * only records that a rebind was asked for, and executeBindings does nothing except clear it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.chip.Chip;

public class AccessPointStatusBinding2 extends AccessPanelStateBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root, so
   * the ids take slots 1 to 4 and the size passed below is 5.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.access_point_status_chip, 1);
    sViewsWithIds.put(R.id.access_point_next_time_open, 2);
    sViewsWithIds.put(R.id.additional_description_card, 3);
    sViewsWithIds.put(R.id.additional_description_text_view, 4);
  }

  // views
  @NonNull
  private final LinearLayout rootLayout;

  /**
   * Every bit starts set, but the constructor's invalidateAll overwrites it with 0x1 before any
   * binding runs.
   */
  private long mDirtyFlags = -1;

  public AccessPointStatusBinding2(@NonNull final DataBindingComponent bindingComponent,
      @NonNull final View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private AccessPointStatusBinding2(@NonNull final DataBindingComponent bindingComponent,
      @NonNull final View root, @NonNull final Object[] bindings) {
    // Slots go to the superclass in its own parameter order, not in slot order: the time text in
    // slot 2 comes before the chip in slot 1.
    super(bindingComponent, root, 0
        , (TextView) bindings[2]
        , (Chip) bindings[1]
        , (CardView) bindings[3]
        , (TextView) bindings[4]
        );
    this.rootLayout = (LinearLayout) bindings[0];
    // Clears the root's tag once it has been mapped. setRootTag then stores this binding on the
    // root view so the library can find it from the view later.
    this.rootLayout.setTag(null);
    setRootTag(root);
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // this layout has no variables
    return true;
  }

  @Override
  protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
