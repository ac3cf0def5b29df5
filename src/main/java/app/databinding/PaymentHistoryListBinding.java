/*
 * Declares a binding for a payment history block with a title text, a RecyclerView and a list of
 * items. It has no inflate methods; PaymentDetailsBindingImpl obtains one as an included layout
 * and supplies its items through setItems.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class PaymentHistoryListBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView list;

  protected List items;

  protected PaymentHistoryListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, RecyclerView list) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.list = list;
  }

  public abstract void setItems(@Nullable List items);
}
