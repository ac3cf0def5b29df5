/*
 * Declares the login screen's view fields and a LoginViewModel variable, which the concrete
 * binding reads inside its click handlers. inflate always builds a detached tree from
 * activity_login with no parent container. setVm is left to the subclass so it can mark the
 * variable dirty and request a rebind. getVm returns whatever was last set, which is null until
 * setVm is called.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.feature.auth.signin.LoginViewModel;

public abstract class LoginActivityBinding extends ViewDataBinding {
  public final Button loginButton;

  public final ComposeView composeView;

  public final ImageView leftIcon;

  public final ImageView rightIcon;

  public final TextView titleText;

  public final ProgressBar progressBar;

  public final TextView signUpText;

  public final TextView footerText;

  /**
   * Written through setVm; click handlers read it at click time rather than keeping their own
   * copy.
   */
  protected LoginViewModel mViewModel;

  protected LoginActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button loginButton, ComposeView composeView, ImageView leftIcon, ImageView rightIcon,
      TextView titleText, ProgressBar progressBar, TextView signUpText, TextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginButton = loginButton;
    this.composeView = composeView;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.titleText = titleText;
    this.progressBar = progressBar;
    this.signUpText = signUpText;
    this.footerText = footerText;
  }

  public abstract void setVm(LoginViewModel viewModel);

  public LoginViewModel getVm() {
    return mViewModel;
  }

  public static LoginActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static LoginActivityBinding inflate(LayoutInflater inflater,
      Object component) {
    // Passes a null parent and false, so the root gets no layout params from a container.
    return ViewDataBinding.<LoginActivityBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }
}
