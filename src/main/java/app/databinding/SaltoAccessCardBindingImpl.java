/*
 * Concrete binding for the access card with no bound data. The constructor maps the nine views
 * into fields and invalidates once; executeBindings only clears the dirty flag, so
 * hasPendingBindings reports false after the first pass until invalidateAll is called again.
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

import com.elnorel.elnorel.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public class SaltoAccessCardBindingImpl extends SaltoAccessCardBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slots 1 to 8 are found by ID; slot 0 is the root card, filled from its layout tag, which the
    // constructor then clears.
    sViewsWithIds.put(R.id.salto_access_touch_bar, 1);
    sViewsWithIds.put(R.id.salto_access_title, 2);
    sViewsWithIds.put(R.id.salto_access_icon, 3);
    sViewsWithIds.put(R.id.touch_icon_barrier, 4);
    sViewsWithIds.put(R.id.salto_access_touch_arrow, 5);
    sViewsWithIds.put(R.id.salto_access_drag_point, 6);
    sViewsWithIds.put(R.id.salto_access_mobile_key_button, 7);
    sViewsWithIds.put(R.id.salto_access_drag_overlay, 8);
  }

  /**
   * Starts with all bits set so the binding counts as pending before the constructor's
   * invalidateAll narrows it to 1.
   */
  private long mDirtyFlags = -1L;

  public SaltoAccessCardBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private SaltoAccessCardBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (MaterialCardView) bindings[0]
        , (View) bindings[8]
        , (ImageView) bindings[6]
        , (ImageView) bindings[3]
        , (MaterialButton) bindings[7]
        , (TextView) bindings[2]
        , (ImageView) bindings[5]
        , (ConstraintLayout) bindings[1]
        , (Barrier) bindings[4]
        );
    this.card.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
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
    // Accepts any ID and stores nothing, as the layout declares no variables.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, matching the local field count of 0 passed to the
    // superclass.
    return false;
  }

  @Override
  protected void executeBindings() {
    // nothing is bound in this layout; only clear the dirty flags
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
