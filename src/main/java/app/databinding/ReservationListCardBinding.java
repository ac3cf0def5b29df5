/*
 * Abstract data-binding holder for the reservation card layout, with title, subtitle, date, time
 * and status texts, a guideline, and a BmxReservation variable bound through setReservation. Both
 * inflate overloads pass the caller's parent and attach flag straight to
 * ViewDataBinding.inflateInternal.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxReservation;

public abstract class ReservationListCardBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline;

  /**
   * Protected so the generated subclass can keep the bound reservation here; it is null until a
   * reservation is stored.
   */
  protected BmxReservation mReservation;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView statusText;

  protected ReservationListCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, TextView subtitleText, TextView dateText, TextView timeText,
      TextView statusText, Guideline guideline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.dateText = dateText;
    this.timeText = timeText;
    this.statusText = statusText;
    this.guideline = guideline;
  }

  /**
   * The generated subclass implements this and decides which reservation values reach which text
   * views.
   */
  public abstract void setReservation(@Nullable BmxReservation reservation);

  @NonNull
  public static ReservationListCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ReservationListCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root with attachToRoot false supplies layout params from that parent without
    // adding the card to it.
    return ViewDataBinding.<ReservationListCardBinding>inflateInternal(inflater, R.layout.reservation_list_card_view, root, attachToRoot, component);
  }
}
