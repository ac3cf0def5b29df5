/*
 * Concrete binding for activity_new_feature that only locates views; it stores no variables and
 * binds nothing. The constructor gathers the views into a nine-slot array through mapBindings,
 * hands them to the superclass, tags the root and marks the binding dirty. executeBindings then
 * just clears the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public class ActivityNewFeatureBindingImpl extends ActivityNewFeatureBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // These slot numbers are the bindings-array indices cast in the constructor; slot 0, the root,
    // is not listed.
    sViewsWithIds.put(R.id.topContainer, 1);
    sViewsWithIds.put(R.id.status_bar_padding, 2);
    sViewsWithIds.put(R.id.tvTitleMain, 3);
    sViewsWithIds.put(R.id.viewPager, 4);
    sViewsWithIds.put(R.id.layoutDots, 5);
    sViewsWithIds.put(R.id.btPanel, 6);
    sViewsWithIds.put(R.id.btNext, 7);
    sViewsWithIds.put(R.id.btFeature, 8);
  }

  public ActivityNewFeatureBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ActivityNewFeatureBindingImpl(DataBindingComponent bindingComponent, View root_,
      Object[] bindings) {
    // The root in slot 0 becomes topContainer, and the view with id topContainer in slot 1 becomes
    // contentFrame. The remaining slots follow the id table above.
    super(bindingComponent, root_, 0
        , (android.widget.Button) bindings[8]
        , (android.widget.Button) bindings[7]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.LinearLayout) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.view.View) bindings[2]
        , (android.widget.FrameLayout) bindings[1]
        , (android.widget.TextView) bindings[3]
        , (androidx.viewpager.widget.ViewPager) bindings[4]
        );
    this.topContainer.setTag(null);
    setRootTag(root_);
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
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // Nothing is stored, so any variable id is reported as set.
      return variableSet;
  }



  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clearing the flag is the whole bind step; afterwards hasPendingBindings returns false until
    // invalidateAll runs again.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
