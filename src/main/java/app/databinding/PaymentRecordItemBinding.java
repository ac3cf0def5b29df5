/*
 * Gives typed access to a single payment record row in the item_payment_record layout: a guideline
 * and three text views for amount, date and status. A subclass implements setPayment, taking a
 * BmxPaymentRecord and filling those views during its binding pass. The static inflate methods
 * load the layout through the data binding library; the shorter one supplies the default binding
 * component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxPaymentRecord;
import com.google.android.material.textview.MaterialTextView;

public abstract class PaymentRecordItemBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final MaterialTextView amountText;

  @NonNull
  public final MaterialTextView dateText;

  @NonNull
  public final MaterialTextView statusText;

  /**
   * Holds the record most recently passed to setPayment; null is accepted.
   */
  protected BmxPaymentRecord payment;

  protected PaymentRecordItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline, MaterialTextView amountText, MaterialTextView dateText,
      MaterialTextView statusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline = guideline;
    this.amountText = amountText;
    this.dateText = dateText;
    this.statusText = statusText;
  }

  public abstract void setPayment(@Nullable BmxPaymentRecord payment);

  @NonNull
  public static PaymentRecordItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PaymentRecordItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the row is added to root before the binding is returned;
    // otherwise root only supplies layout parameters and may be null.
    return ViewDataBinding.<PaymentRecordItemBinding>inflateInternal(inflater, R.layout.item_payment_record, root, attachToRoot, component);
  }
}
