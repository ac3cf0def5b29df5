/*
 * Declares the view field for a layout whose single bound view is a ComposeView, and inflates that
 * layout through the data binding library. The library returns a concrete subclass, such as
 * ComposeContainerBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class ActivityPermissionsBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView composeView;

  protected ActivityPermissionsBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount, @NonNull final ComposeView composeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
  }

  @NonNull
  public static ActivityPermissionsBinding inflate(
      @NonNull final LayoutInflater inflater) {
    // Delegates with the app-wide default DataBindingComponent, which is null if none has been
    // registered.
    return ActivityPermissionsBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityPermissionsBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // Inflates with no parent and without attaching, so the caller must place getRoot() in a
    // window or container itself.
    return ViewDataBinding.<ActivityPermissionsBinding>inflateInternal(inflater, R.layout.activity_permissions, null, false, component);
  }
}
