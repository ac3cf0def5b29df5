/*
 * Plain view binding for the generate_key_recurring layout, whose root is a ScrollView. inflate
 * builds the view hierarchy and hands it to bind. bind looks up each required child by id and
 * builds the binding only when all twelve are found. It holds no variables and never rebinds; it
 * only exposes final view references, plus the root through getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.utils.DaysOfWeek;

public final class GenerateKeyRecurringBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView dayOfWeekEdit;

  @NonNull
  public final TextView dayOfWeekTitle;

  @NonNull
  public final DaysOfWeek daysOfWeek;

  @NonNull
  public final LinearLayout llExpires;

  @NonNull
  public final TextView tvActivates;

  @NonNull
  public final TextView tvActivatesTitle;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvExpires;

  @NonNull
  public final TextView tvExpiresDescription;

  @NonNull
  public final TextView tvExpiresTitle;

  @NonNull
  public final TextView tvInactive;

  @NonNull
  public final TextView tvInactiveTitle;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * non-null.
   */
  private GenerateKeyRecurringBinding(@NonNull ScrollView rootView, @NonNull TextView dayOfWeekEdit,
      @NonNull TextView dayOfWeekTitle, @NonNull DaysOfWeek daysOfWeek,
      @NonNull LinearLayout llExpires, @NonNull TextView tvActivates,
      @NonNull TextView tvActivatesTitle, @NonNull TextView tvError, @NonNull TextView tvExpires,
      @NonNull TextView tvExpiresDescription, @NonNull TextView tvExpiresTitle,
      @NonNull TextView tvInactive, @NonNull TextView tvInactiveTitle) {
    this.rootView = rootView;
    this.dayOfWeekEdit = dayOfWeekEdit;
    this.dayOfWeekTitle = dayOfWeekTitle;
    this.daysOfWeek = daysOfWeek;
    this.llExpires = llExpires;
    this.tvActivates = tvActivates;
    this.tvActivatesTitle = tvActivatesTitle;
    this.tvError = tvError;
    this.tvExpires = tvExpires;
    this.tvExpiresDescription = tvExpiresDescription;
    this.tvExpiresTitle = tvExpiresTitle;
    this.tvInactive = tvInactive;
    this.tvInactiveTitle = tvInactiveTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static GenerateKeyRecurringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent so layout params are resolved, but never attaches here. Attaching
    // happens separately below, so bind always receives the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.generate_key_recurring, parent, false);
    if (attachToParent) {
      // If attachToParent is true while parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenerateKeyRecurringBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing ends in an exception.
    int id;
    // The labeled block lets any failed lookup jump past the return. id still holds the id that
    // was being searched, and that id is then reported.
    missingId: {
      id = R.id.day_of_week_edit;
      TextView dayOfWeekEdit = ViewBindings.findChildViewById(rootView, id);
      if (dayOfWeekEdit == null) {
        break missingId;
      }

      id = R.id.day_of_week_title;
      TextView dayOfWeekTitle = ViewBindings.findChildViewById(rootView, id);
      if (dayOfWeekTitle == null) {
        break missingId;
      }

      id = R.id.days_of_week;
      // The generic lookup casts to the declared type on assignment, so a view of another class
      // under this id fails with ClassCastException rather than falling through as missing.
      DaysOfWeek daysOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (daysOfWeek == null) {
        break missingId;
      }

      id = R.id.ll_expires;
      LinearLayout llExpires = ViewBindings.findChildViewById(rootView, id);
      if (llExpires == null) {
        break missingId;
      }

      id = R.id.tv_activates;
      TextView tvActivates = ViewBindings.findChildViewById(rootView, id);
      if (tvActivates == null) {
        break missingId;
      }

      id = R.id.tv_activates_title;
      TextView tvActivatesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActivatesTitle == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_expires;
      TextView tvExpires = ViewBindings.findChildViewById(rootView, id);
      if (tvExpires == null) {
        break missingId;
      }

      id = R.id.tv_expires_description;
      TextView tvExpiresDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiresDescription == null) {
        break missingId;
      }

      id = R.id.tv_expires_title;
      TextView tvExpiresTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiresTitle == null) {
        break missingId;
      }

      id = R.id.tv_inactive;
      TextView tvInactive = ViewBindings.findChildViewById(rootView, id);
      if (tvInactive == null) {
        break missingId;
      }

      id = R.id.tv_inactive_title;
      TextView tvInactiveTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInactiveTitle == null) {
        break missingId;
      }

      // The root must itself be a ScrollView; any other root type throws ClassCastException here,
      // after all child checks have passed.
      return new GenerateKeyRecurringBinding((ScrollView) rootView, dayOfWeekEdit, dayOfWeekTitle,
          daysOfWeek, llExpires, tvActivates, tvActivatesTitle, tvError, tvExpires,
          tvExpiresDescription, tvExpiresTitle, tvInactive, tvInactiveTitle);
    }
    // getResourceName returns the qualified package:type/entry form of the id, which is appended
    // to the message. NullPointerException is unchecked, so callers need no throws clause.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
