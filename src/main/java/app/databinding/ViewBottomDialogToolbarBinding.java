/*
 * Declares the views of a bottom dialog toolbar layout: an icon, a divider, a title text and a
 * FrameLayout container. It inflates that layout through the data binding library. It carries
 * views only; no variables are declared here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class ViewBottomDialogToolbarBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView titleView;

  /**
   * A FrameLayout, so views placed in it stack on top of each other unless given gravity or
   * margins.
   */
  @NonNull
  public final FrameLayout container;

  protected ViewBottomDialogToolbarBinding(@Nullable final Object _bindingComponent,
      @NonNull final View _root, final int _localFieldCount, @NonNull final ImageView icon,
      @NonNull final View divider, @NonNull final TextView titleView,
      @NonNull final FrameLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.divider = divider;
    this.titleView = titleView;
    this.container = container;
  }

  @NonNull
  public static ViewBottomDialogToolbarBinding inflate(@NonNull final LayoutInflater inflater) {
    // Default-component form of the two-argument inflate.
    return ViewBottomDialogToolbarBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewBottomDialogToolbarBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // No parent is passed, so the root's layout_ attributes have no parent to build params from
    // until the view is added to a container.
    return ViewDataBinding.<ViewBottomDialogToolbarBinding>inflateInternal(inflater, R.layout.view_bottom_dialog_toolbar, null, false, component);
  }
}
