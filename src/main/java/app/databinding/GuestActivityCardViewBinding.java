/*
 * Abstract data binding for the guest_activity_card_view layout. It exposes six views and one
 * bound variable, a door release, which concrete subclasses store in mDoorRelease. The static
 * inflate methods pick the subclass through the data binding library and fall back to the default
 * component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxDoorRelease;

public abstract class GuestActivityCardViewBinding extends ViewDataBinding {
  /**
   * Protected so the concrete binding can read the last value passed to setDoorRelease; it may be
   * null.
   */
  protected BmxDoorRelease mDoorRelease;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView statusText;

  protected GuestActivityCardViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, TextView nameText, TextView addressText, TextView timeText,
      ImageView iconImage, TextView statusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.nameText = nameText;
    this.addressText = addressText;
    this.timeText = timeText;
    this.iconImage = iconImage;
    this.statusText = statusText;
  }

  /**
   * Nullable per the annotation; what a null does to the views depends on the concrete subclass.
   */
  public abstract void setDoorRelease(@Nullable BmxDoorRelease doorRelease);

  @NonNull
  public static GuestActivityCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GuestActivityCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot works as in LayoutInflater: root gives layout params, and true also adds the
    // view to root.
    return ViewDataBinding.<GuestActivityCardViewBinding>inflateInternal(inflater, R.layout.guest_activity_card_view, root, attachToRoot, component);
  }
}
