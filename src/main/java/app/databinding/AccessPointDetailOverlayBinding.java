/*
 * Declares the views and bound variables of the access point detail overlay. The variables are a
 * title, a list of recurring times shown through an included titled-list binding, and a
 * reservation; the views include the status view, the closed and active-reservation texts and the
 * manage button. Callers inflate through the static methods, then push data with the three
 * abstract setters. The concrete binding decides which views each value refreshes, and the layout
 * is always inflated without a parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.widget.AccessPointStateView;
import com.elnorel.elnorel.model.domain.BmxAccessPointReservations;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public abstract class AccessPointDetailOverlayBinding extends ViewDataBinding {
  @NonNull
  public final TitledListBinding recurringTimesBinding;

  @NonNull
  public final Group activeReservationInfoGroup;

  @NonNull
  public final TextView activeReservationInfoText;

  @NonNull
  public final TextView closedInfoText;

  @NonNull
  public final MaterialButton manageReservationButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final AccessPointStateView statusView;

  @NonNull
  public final View statusTimesSeparator;

  protected String mTitle;

  /**
   * Raw List: the element type is not fixed here, and setRecurringTimes accepts any list,
   * including null.
   */
  protected List mRecurringTimes;

  protected BmxAccessPointReservations mReservation;

  protected AccessPointDetailOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TitledListBinding recurringTimesBinding, Group activeReservationInfoGroup,
      TextView activeReservationInfoText, TextView closedInfoText,
      MaterialButton manageReservationButton, TextView titleText, AccessPointStateView statusView,
      View statusTimesSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recurringTimesBinding = recurringTimesBinding;
    this.activeReservationInfoGroup = activeReservationInfoGroup;
    this.activeReservationInfoText = activeReservationInfoText;
    this.closedInfoText = closedInfoText;
    this.manageReservationButton = manageReservationButton;
    this.titleText = titleText;
    this.statusView = statusView;
    this.statusTimesSeparator = statusTimesSeparator;
  }

  /**
   * Each setter is implemented by the concrete binding; for values bound to views it requests a
   * rebind rather than updating the views at once.
   */
  public abstract void setTitle(@Nullable String title);

  public abstract void setRecurringTimes(@Nullable List recurringTimes);

  public abstract void setReservation(@Nullable BmxAccessPointReservations reservation);

  @NonNull
  public static AccessPointDetailOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccessPointDetailOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the returned root is detached and the caller
    // must add it to a container itself.
    return (AccessPointDetailOverlayBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_access_point_detail_overlay, null, false, component);
  }
}
