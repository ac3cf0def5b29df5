/*
 * Declares the binding for one unit spinner row, an icon and a label, plus a UnitSpinnerItem
 * variable whose setter the subclass implements. Both inflate overloads build rows from
 * spinner_unit_selector_item; the shorter one fills in the default binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

import unitspinner.UnitSpinnerItem;

public abstract class SpinnerUnitSelectorItemBinding extends ViewDataBinding {
  public final ImageView icon;

  public final TextView label;

  /**
   * Holds the value last passed to setUnit; it is null until then.
   */
  protected UnitSpinnerItem mUnit;

  protected SpinnerUnitSelectorItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView icon, TextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.label = label;
  }

  public abstract void setUnit(UnitSpinnerItem unit);

  public static SpinnerUnitSelectorItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static SpinnerUnitSelectorItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<SpinnerUnitSelectorItemBinding>inflateInternal(inflater, R.layout.spinner_unit_selector_item, root, attachToRoot, component);
  }
}
