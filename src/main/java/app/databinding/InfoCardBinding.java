/*
 * Abstract data binding base with no view fields that carries a title and an InfoCardType;
 * concrete subclasses implement both setters.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.component.legacy.components.views.InfoCardType;

public abstract class InfoCardBinding extends ViewDataBinding {
  protected String mTitle;
  protected InfoCardType mType;

  protected InfoCardBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setTitle(@Nullable String title);

  public abstract void setType(@Nullable InfoCardType type);
}
