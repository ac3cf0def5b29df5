/*
 * Holds typed references to the views of the activity_access_disabled layout and creates them
 * through the data binding library. The first inflate method passes the library's default binding
 * component to the second, which inflates the layout and returns a binding whose public fields
 * point at the inflated views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class AccessDisabledBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView title;

  @NonNull
  public final SingleTextBindingBase header;

  @NonNull
  public final TextView message;

  protected AccessDisabledBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, ImageView icon, LinearLayout container, TextView title,
      SingleTextBindingBase header, TextView message) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.icon = icon;
    this.container = container;
    this.title = title;
    this.header = header;
    this.message = message;
  }

  @NonNull
  public static AccessDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccessDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed and attachToRoot is false, so the caller must add getRoot() to a view
    // hierarchy itself, and the root's layout parameters are not resolved against a container.
    return ViewDataBinding.<AccessDisabledBinding>inflateInternal(inflater, R.layout.activity_access_disabled, null, false, component);
  }
}
