/*
 * Declares the binding for a two-button MFA setup dialog, with two boolean selection variables
 * whose setters the concrete subclass implements. bind attaches to a view already inflated from
 * dialog_set_up_mfa instead of inflating one. The cast relies on the library returning this
 * binding type for that layout.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class SetUpMfaDialogBinding extends ViewDataBinding {
  public final Button cancelButton;

  public final Button confirmButton;

  /**
   * Both start false, and only the subclass setters change them.
   */
  protected boolean mSmsSelected;

  protected boolean mEmailSelected;

  protected SetUpMfaDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button cancelButton, Button confirmButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
  }

  public abstract void setSmsSelected(boolean smsSelected);

  public abstract void setEmailSelected(boolean emailSelected);

  public static SetUpMfaDialogBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static SetUpMfaDialogBinding bind(View view, Object component) {
    return (SetUpMfaDialogBinding)bind(component, view, R.layout.dialog_set_up_mfa);
  }
}
