/*
 * A concrete binding for the guests-and-activity list layout, with no bound variables or
 * expressions. mapBindings walks the inflated tree once and fills a ten-slot array indexed by the
 * numbers in sViewsWithIds, with slot 0 holding the ConstraintLayout root. The private constructor
 * then casts each slot into the parent's fields. The dirty-flag cycle still runs, with
 * invalidateAll setting a bit and executeBindings clearing it, but nothing is written to any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public class GuestsAndActivityListsBindingImpl extends GuestsAndActivityListsBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array. For example, add_guests_button lands in
   * bindings[8], which becomes the addGuestsButton field.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.loading_overlay, 1);
    sViewsWithIds.put(R.id.guests_activity_empty_text_header, 2);
    sViewsWithIds.put(R.id.guests_activity_empty_text_body, 3);
    sViewsWithIds.put(R.id.guests_activity_filter_search, 4);
    sViewsWithIds.put(R.id.guests_activity_recycler_view, 5);
    sViewsWithIds.put(R.id.add_guests_button_container, 6);
    sViewsWithIds.put(R.id.guests_count_text, 7);
    sViewsWithIds.put(R.id.add_guests_button, 8);
    sViewsWithIds.put(R.id.snack, 9);
  }

  // views
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  private long mDirtyFlags = -1L;

  public GuestsAndActivityListsBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // The array size is 10: the root in slot 0 plus the nine mapped ids in slots 1 to 9.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private GuestsAndActivityListsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the parent constructor's parameter order, not slot order. Slot 1 is wrapped
    // in a LoadingOverlayBinding only when that view was found.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[8]
        , (androidx.cardview.widget.CardView) bindings[6]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (androidx.appcompat.widget.SearchView) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (android.widget.TextView) bindings[7]
        , (bindings[1] != null) ? LoadingOverlayBinding.bind((android.view.View) bindings[1]) : null
        , (android.view.View) bindings[9]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the root's layout tag once mapping has used it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Leaves a rebind pending, so executeBindings runs on the next rebind pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any non-zero value makes hasPendingBindings return true. One bit is enough because there
        // is no variable to track.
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
  public boolean setVariable(int variableId, Object variable)  {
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
        // Only clears the flags; with no expressions there is nothing else to apply.
        mDirtyFlags = 0;
    }
  }
}
