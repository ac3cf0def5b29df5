/*
 * Wraps an overlay layout with a bottom dialog toolbar, a tap-to-unlock text, a building image and
 * a MaterialButton. It finds these views by id and stores them in the fields declared by
 * PromptEnableTapToUnlockOverlayBinding. The layout has no binding expressions, so dirty tracking
 * only records that a rebind was requested.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.components.toolbar.BottomDialogToolbarView;
import com.google.android.material.button.MaterialButton;

public class BleTapToUnlockBinding extends PromptEnableTapToUnlockOverlayBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot numbers for mapBindings; slot 0 holds the ConstraintLayout root, and the size 5 covers
   * slots 0 to 4.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.tvTapToUnlock, 2);
    sViewsWithIds.put(R.id.buildingImage, 3);
    sViewsWithIds.put(R.id.ble_tap_to_unlock_button, 4);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  private long mDirtyFlags = -1;

  public BleTapToUnlockBinding(@NonNull final DataBindingComponent bindingComponent,
      @NonNull final View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private BleTapToUnlockBinding(@NonNull final DataBindingComponent bindingComponent,
      @NonNull final View root, @NonNull final Object[] bindings) {
    // The superclass expects the button, image, toolbar and then text, which is why the slots are
    // read as 4, 3, 1, 2. Each cast throws ClassCastException if a view's type in the layout
    // changes.
    super(bindingComponent, root, 0
        , (MaterialButton) bindings[4]
        , (ImageView) bindings[3]
        , (BottomDialogToolbarView) bindings[1]
        , (TextView) bindings[2]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Called last, so the first rebind sees the fields and the root tag already set.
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
      // Any nonzero value counts as pending, including the initial all-bits value.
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
    // Only resets the flag; there are no view values to push.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
