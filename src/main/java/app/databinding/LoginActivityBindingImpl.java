/*
 * Connects three login-screen views to LoginViewModel actions through click listeners. The
 * constructor maps nine views, creates one ClickListener per action with a numeric source id, and
 * then invalidates. The first executeBindings attaches the listeners. Each click comes back
 * through _internalCallbackOnClick, which switches on the source id and calls the view model
 * stored at that moment, so replacing the view model later needs no listener rebinding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.feature.auth.signin.LoginViewModel;

import callback.ClickListener;

public class LoginActivityBindingImpl extends LoginActivityBinding implements ClickListener.Handler {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slots 1 to 3 are absent from this map. Those views are passed to the parent by slot and have
   * their tags cleared in the constructor.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.login_progress, 4);
    sViewsWithIds.put(R.id.compose_view, 5);
    sViewsWithIds.put(R.id.imageView4, 6);
    sViewsWithIds.put(R.id.manage_prop, 7);
    sViewsWithIds.put(R.id.receive_vid, 8);
  }

  // views
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  /**
   * Field names differ from the source ids: mCallback3 carries id 2 (reset), mCallback4 carries id
   * 3 (start login), and mCallback2 carries id 1 (register).
   */
  private final android.view.View.OnClickListener mCallback3;
  private final android.view.View.OnClickListener mCallback4;
  private final android.view.View.OnClickListener mCallback2;

  private long mDirtyFlags = -1L;

  public LoginActivityBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // 9 slots: the root plus eight child views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private LoginActivityBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[2]
        , (androidx.compose.ui.platform.ComposeView) bindings[5]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.TextView) bindings[3]
        , (android.widget.ProgressBar) bindings[4]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        );
    // Clears the tags of the three views that receive listeners, then does the same for the root.
    this.loginButton.setTag(null);
    this.leftIcon.setTag(null);
    this.titleText.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Created after super, once the views are set; each listener forwards its id to
    // _internalCallbackOnClick on this object.
    mCallback3 = new ClickListener(this, 2);
    mCallback4 = new ClickListener(this, 3);
    mCallback2 = new ClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the bit that triggers listener setup; setVm uses 0x1.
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
    // 3 is the only variable id this binding accepts. Any other id returns false, so the caller
    // knows the value was not used.
    if (3 == variableId) {
      setVm((LoginViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setVm(LoginViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
        // Bit 0x1 is recorded, but executeBindings acts only on 0x2, so a new view model does not
        // reattach listeners.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(3);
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

        // Set only by invalidateAll, for example at construction; once attached, the listeners
        // stay on the views.
        if ((dirtyFlags & 0x2L) != 0) {

            this.loginButton.setOnClickListener(mCallback3);
            this.leftIcon.setOnClickListener(mCallback2);
            this.titleText.setOnClickListener(mCallback4);
        }
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // sourceId is the id given to each ClickListener: 2 from loginButton, 3 from titleText, 1 from
    // leftIcon. Any other id does nothing.
    switch(sourceId) {
      case 2: {
        // localized variable for null check
        com.elnorel.elnorel.feature.auth.signin.LoginViewModel __localNullCheck = mViewModel;
        // The copy to a local means the null check and the call use the same object even if setVm
        // runs between them. With no view model set, the click is ignored.
        if (__localNullCheck != null) {
          __localNullCheck.resetAuthState();
        }
        break;
      }
      case 3: {
        // localized variable for null check
        com.elnorel.elnorel.feature.auth.signin.LoginViewModel __localNullCheck = mViewModel;
        if (__localNullCheck != null) {
          __localNullCheck.startLogin2();
        }
        break;
      }
      case 1: {
        // localized variable for null check
        com.elnorel.elnorel.feature.auth.signin.LoginViewModel __localNullCheck = mViewModel;
        if (__localNullCheck != null) {
          __localNullCheck.registerAttempt();
        }
        break;
      }
    }
  }
}
