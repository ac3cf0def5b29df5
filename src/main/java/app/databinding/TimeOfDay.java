/*
 * View-binding holder for the activity_generate_key layout, with twenty-five public view fields,
 * one of which is the root under a second name. inflate inflates the layout unattached, adds it to
 * the parent only when asked, and passes the root to bind. bind looks up twenty-four children by
 * ID in alphabetical order of resource name rather than field order, and treats the root itself as
 * flHost. It then either builds an instance through the private constructor or throws a
 * NullPointerException naming the first ID it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every field is final and set once by the private constructor, so inflate and bind are the only
 * ways to obtain an instance.
 */
public final class TimeOfDay implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addVisitorButton;

  @NonNull
  public final Button createKeyButton;

  @NonNull
  public final TextInputEditText etName;

  /**
   * Same object as rootView, because bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout flHost;

  @NonNull
  public final LinearLayout llDoors;

  @NonNull
  public final LinearLayout llPresetBusiness;

  /**
   * The five ll_preset LinearLayouts pair by name with the five preset ImageViews from the
   * bt_preset IDs, while this container row has no image partner.
   */
  @NonNull
  public final LinearLayout llPresetContainer;

  @NonNull
  public final LinearLayout llPresetCustom;

  @NonNull
  public final LinearLayout llPresetFullDay;

  @NonNull
  public final LinearLayout llPresetOneTime;

  @NonNull
  public final LinearLayout llPresetRecurring;

  @NonNull
  public final LinearLayout llTimeZone;

  @NonNull
  public final FrameLayout newKeyHolder;

  /**
   * The preset images are typed as ImageView even though their IDs carry the bt_ prefix also used
   * for the real buttons.
   */
  @NonNull
  public final ImageView presetBusiness;

  @NonNull
  public final ImageView presetCustom;

  @NonNull
  public final ImageView presetFullDay;

  @NonNull
  public final ImageView presetOneTime;

  @NonNull
  public final ImageView presetRecurring;

  @NonNull
  public final HorizontalScrollView scrollView;

  /**
   * tiName and etName come from separate IDs, ti_name and et_name, and are checked independently;
   * bind does not verify that one sits inside the other.
   */
  @NonNull
  public final TextInputLayout tiName;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvDoors;

  @NonNull
  public final TextView tvTimeZone;

  @NonNull
  public final TextView tvVisitorsTitle;

  @NonNull
  public final LinearLayout visitorsContainer;

  /**
   * Parameters follow the field names alphabetically, not the lookup order in bind, so the call at
   * the end of bind must match them by position.
   */
  private TimeOfDay(@NonNull ConstraintLayout rootView, @NonNull Button addVisitorButton,
      @NonNull Button createKeyButton, @NonNull TextInputEditText etName,
      @NonNull ConstraintLayout flHost, @NonNull LinearLayout llDoors,
      @NonNull LinearLayout llPresetBusiness, @NonNull LinearLayout llPresetContainer,
      @NonNull LinearLayout llPresetCustom, @NonNull LinearLayout llPresetFullDay,
      @NonNull LinearLayout llPresetOneTime, @NonNull LinearLayout llPresetRecurring,
      @NonNull LinearLayout llTimeZone, @NonNull FrameLayout newKeyHolder,
      @NonNull ImageView presetBusiness, @NonNull ImageView presetCustom,
      @NonNull ImageView presetFullDay, @NonNull ImageView presetOneTime,
      @NonNull ImageView presetRecurring, @NonNull HorizontalScrollView scrollView,
      @NonNull TextInputLayout tiName, @NonNull Toolbar toolbar, @NonNull TextView tvDoors,
      @NonNull TextView tvTimeZone, @NonNull TextView tvVisitorsTitle,
      @NonNull LinearLayout visitorsContainer) {
    this.rootView = rootView;
    this.addVisitorButton = addVisitorButton;
    this.createKeyButton = createKeyButton;
    this.etName = etName;
    this.flHost = flHost;
    this.llDoors = llDoors;
    this.llPresetBusiness = llPresetBusiness;
    this.llPresetContainer = llPresetContainer;
    this.llPresetCustom = llPresetCustom;
    this.llPresetFullDay = llPresetFullDay;
    this.llPresetOneTime = llPresetOneTime;
    this.llPresetRecurring = llPresetRecurring;
    this.llTimeZone = llTimeZone;
    this.newKeyHolder = newKeyHolder;
    this.presetBusiness = presetBusiness;
    this.presetCustom = presetCustom;
    this.presetFullDay = presetFullDay;
    this.presetOneTime = presetOneTime;
    this.presetRecurring = presetRecurring;
    this.scrollView = scrollView;
    this.tiName = tiName;
    this.toolbar = toolbar;
    this.tvDoors = tvDoors;
    this.tvTimeZone = tvTimeZone;
    this.tvVisitorsTitle = tvVisitorsTitle;
    this.visitorsContainer = visitorsContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeOfDay inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the result is unattached and the caller must place getRoot()
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeOfDay inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated unattached and added by hand below, so attachToParent true
    // needs a non-null parent or addView fails with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_generate_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on every inflate, so a layout missing any required ID fails at inflation time with
    // the NullPointerException from bind.
    return bind(root);
  }

  @NonNull
  public static TimeOfDay bind(@NonNull View rootView2) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The lookups follow alphabetical order of resource name, so bt_create_key is checked first
      // and createKeyButton is tested before addVisitorButton.
      id = R.id.bt_create_key;
      Button createKeyButton = ViewBindings.findChildViewById(rootView2, id);
      if (createKeyButton == null) {
        break missingId;
      }

      id = R.id.bt_preset_business;
      // Each result is cast to the variable's type on assignment, so a view of another class under
      // this ID throws ClassCastException instead of counting as missing.
      ImageView presetBusiness = ViewBindings.findChildViewById(rootView2, id);
      if (presetBusiness == null) {
        break missingId;
      }

      id = R.id.bt_preset_custom;
      ImageView presetCustom = ViewBindings.findChildViewById(rootView2, id);
      if (presetCustom == null) {
        break missingId;
      }

      id = R.id.bt_preset_full_day;
      ImageView presetFullDay = ViewBindings.findChildViewById(rootView2, id);
      if (presetFullDay == null) {
        break missingId;
      }

      id = R.id.bt_preset_one_time;
      ImageView presetOneTime = ViewBindings.findChildViewById(rootView2, id);
      if (presetOneTime == null) {
        break missingId;
      }

      id = R.id.bt_preset_recurring;
      ImageView presetRecurring = ViewBindings.findChildViewById(rootView2, id);
      if (presetRecurring == null) {
        break missingId;
      }

      // In that ordering every bt_ ID comes before btn_add_visitor, because the underscore sorts
      // before n.
      id = R.id.btn_add_visitor;
      Button addVisitorButton = ViewBindings.findChildViewById(rootView2, id);
      if (addVisitorButton == null) {
        break missingId;
      }

      id = R.id.et_name;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView2, id);
      if (etName == null) {
        break missingId;
      }

      // flHost is the root itself, cast rather than looked up, so it has no missing check; a root
      // that is not a ConstraintLayout throws ClassCastException here, before the remaining
      // lookups run.
      ConstraintLayout flHost = (ConstraintLayout) rootView2;

      id = R.id.ll_doors;
      LinearLayout llDoors = ViewBindings.findChildViewById(rootView2, id);
      if (llDoors == null) {
        break missingId;
      }

      id = R.id.ll_preset_business;
      LinearLayout llPresetBusiness = ViewBindings.findChildViewById(rootView2, id);
      if (llPresetBusiness == null) {
        break missingId;
      }

      id = R.id.ll_preset_container;
      LinearLayout llPresetContainer = ViewBindings.findChildViewById(rootView2, id);
      if (llPresetContainer == null) {
        break missingId;
      }

      id = R.id.ll_preset_custom;
      LinearLayout llPresetCustom = ViewBindings.findChildViewById(rootView2, id);
      if (llPresetCustom == null) {
        break missingId;
      }

      id = R.id.ll_preset_full_day;
      LinearLayout llPresetFullDay = ViewBindings.findChildViewById(rootView2, id);
      if (llPresetFullDay == null) {
        break missingId;
      }

      id = R.id.ll_preset_one_time;
      LinearLayout llPresetOneTime = ViewBindings.findChildViewById(rootView2, id);
      if (llPresetOneTime == null) {
        break missingId;
      }

      id = R.id.ll_preset_recurring;
      LinearLayout llPresetRecurring = ViewBindings.findChildViewById(rootView2, id);
      if (llPresetRecurring == null) {
        break missingId;
      }

      id = R.id.ll_time_zone;
      LinearLayout llTimeZone = ViewBindings.findChildViewById(rootView2, id);
      if (llTimeZone == null) {
        break missingId;
      }

      // Lookup order also decides which ID the error names when several are missing: with both
      // new_key_holder and toolbar absent, only new_key_holder is reported.
      id = R.id.new_key_holder;
      FrameLayout newKeyHolder = ViewBindings.findChildViewById(rootView2, id);
      if (newKeyHolder == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      HorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView2, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.ti_name;
      TextInputLayout tiName = ViewBindings.findChildViewById(rootView2, id);
      if (tiName == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView2, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_doors;
      TextView tvDoors = ViewBindings.findChildViewById(rootView2, id);
      if (tvDoors == null) {
        break missingId;
      }

      id = R.id.tv_time_zone;
      TextView tvTimeZone = ViewBindings.findChildViewById(rootView2, id);
      if (tvTimeZone == null) {
        break missingId;
      }

      id = R.id.tv_visitors_title;
      TextView tvVisitorsTitle = ViewBindings.findChildViewById(rootView2, id);
      if (tvVisitorsTitle == null) {
        break missingId;
      }

      // visitors_container is the last lookup, so reaching the constructor call means all
      // twenty-four IDs were found.
      id = R.id.visitors_container;
      LinearLayout visitorsContainer = ViewBindings.findChildViewById(rootView2, id);
      if (visitorsContainer == null) {
        break missingId;
      }

      // Arguments are passed in the constructor's field-name order, unlike the lookup order above;
      // flHost and the first argument are the same root object.
      return new TimeOfDay((ConstraintLayout) rootView2, addVisitorButton, createKeyButton, etName,
          flHost, llDoors, llPresetBusiness, llPresetContainer, llPresetCustom, llPresetFullDay,
          llPresetOneTime, llPresetRecurring, llTimeZone, newKeyHolder, presetBusiness, presetCustom,
          presetFullDay, presetOneTime, presetRecurring, scrollView, tiName, toolbar, tvDoors,
          tvTimeZone, tvVisitorsTitle, visitorsContainer);
    }
    // id holds the last ID tried: with every earlier view present and ll_doors absent, the message
    // names the ll_doors resource.
    String missingId = rootView2.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
