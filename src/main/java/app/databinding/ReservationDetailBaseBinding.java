/*
 * Declares the view references and the view-model slot for the reservation detail page, for a
 * subclass to fill. The subclass passes each view to the constructor and implements setViewModel.
 * The static inflate method builds the layout, and through DataBindingUtil's default component the
 * data-binding runtime returns an instance of that subclass.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.components.cardview.SubPageNavigationCardView;
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationDetailViewModel;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Views of fragment_reservation_detail_page (the data-binding compiler's abstract binding of that
 * layout), and its view model; ReservationDetailBinding is its implementation.
 */
public abstract class ReservationDetailBaseBinding extends ViewDataBinding {
  /**
   * Filled once from the layout by the constructor and never reassigned; no null annotations are
   * given here, unlike the other bases.
   */
  public final ConstraintLayout containerDateTime;
  public final LinearLayout defaultGroup;
  public final Guideline guidelineHorizontalCenter;
  public final TextView labelEnd;
  public final TextView endDateText;
  public final TextView endTimeText;
  public final TextView labelStart;
  public final TextView startDateText;
  public final TextView startTimeText;
  public final TextView descriptionText;
  public final LinearLayout requestedGroup;
  public final CollapsingToolbarLayout collapsingToolbar;
  public final TextView statusText;
  public final Toolbar toolbar;
  public final LinearLayout headerBackground;
  public final SubPageNavigationCardView subNavGuests;
  public final SubPageNavigationCardView subNavKeySettings;
  public final SubPageNavigationCardView subNavPayment;
  public final SubPageNavigationCardView subNavPolicies;
  public final View view;

  /**
   * Assigned only by a subclass, since setViewModel is abstract; getViewModel returns null until
   * one has been stored.
   */
  protected ReservationDetailViewModel viewModel;

  /**
   * A subclass must pass the views in exactly this order, because the parameters are matched by
   * position only. _localFieldCount tells the base class how many observable fields the subclass
   * watches.
   */
  protected ReservationDetailBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout containerDateTime, LinearLayout defaultGroup, Guideline guidelineHorizontalCenter,
      TextView labelEnd, TextView endDateText, TextView endTimeText, TextView labelStart,
      TextView startDateText, TextView startTimeText, TextView descriptionText,
      LinearLayout requestedGroup, CollapsingToolbarLayout collapsingToolbar, TextView statusText,
      Toolbar toolbar, LinearLayout headerBackground, SubPageNavigationCardView subNavGuests,
      SubPageNavigationCardView subNavKeySettings, SubPageNavigationCardView subNavPayment,
      SubPageNavigationCardView subNavPolicies, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerDateTime = containerDateTime;
    this.defaultGroup = defaultGroup;
    this.guidelineHorizontalCenter = guidelineHorizontalCenter;
    this.labelEnd = labelEnd;
    this.endDateText = endDateText;
    this.endTimeText = endTimeText;
    this.labelStart = labelStart;
    this.startDateText = startDateText;
    this.startTimeText = startTimeText;
    this.descriptionText = descriptionText;
    this.requestedGroup = requestedGroup;
    this.collapsingToolbar = collapsingToolbar;
    this.statusText = statusText;
    this.toolbar = toolbar;
    this.headerBackground = headerBackground;
    this.subNavGuests = subNavGuests;
    this.subNavKeySettings = subNavKeySettings;
    this.subNavPayment = subNavPayment;
    this.subNavPolicies = subNavPolicies;
    this.view = view;
  }

  /**
   * Implementations are expected to store the value in viewModel and schedule a rebind.
   */
  public abstract void setViewModel(@Nullable ReservationDetailViewModel viewModel);

  @Nullable
  public ReservationDetailViewModel getViewModel() {
    return viewModel;
  }

  /**
   * With attachToRoot true the inflated page is added to root. With false, root only supplies
   * layout parameters and the caller must attach the view. A null root gives a view with no parent
   * parameters.
   */
  @NonNull
  public static ReservationDetailBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ReservationDetailBaseBinding>inflateInternal(inflater,
        R.layout.fragment_reservation_detail_page, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
