/*
 * Holds typed references to the views of the generate_key_business layout, whose root is a
 * ScrollView. inflate builds the view tree from that layout and passes its root to bind. bind
 * looks up each required child by id and returns a binding holding all twelve, or throws naming
 * the first id it could not find. Callers then read the public final fields and getRoot. The
 * binding keeps no other state, and its references never change after construction.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.utils.DaysOfWeek;

/**
 * All fields are final and set once by the private constructor, so inflate and bind are the only
 * ways to get an instance.
 */
public final class GenerateKeyBusinessBinding implements ViewBinding {
  private final ScrollView rootView;

  public final TextView dayOfWeekEdit;

  public final TextView dayOfWeekTitle;

  /**
   * A custom view class rather than a platform widget: findChildViewById's generic result is cast
   * on assignment, so a child of another class under this id throws ClassCastException.
   */
  public final DaysOfWeek daysOfWeek;

  public final LinearLayout expiresLayout;

  public final TextView activatesText;

  public final TextView activatesTitle;

  public final TextView errorText;

  public final TextView expiresText;

  public final TextView expiresDescription;

  public final TextView expiresTitle;

  public final TextView inactiveText;

  public final TextView inactiveTitle;

  /**
   * Only stores the arguments; bind calls it only after every lookup succeeded, so no field is
   * ever null.
   */
  private GenerateKeyBusinessBinding(ScrollView rootView, TextView dayOfWeekEdit,
      TextView dayOfWeekTitle, DaysOfWeek daysOfWeek,
      LinearLayout expiresLayout, TextView activatesText,
      TextView activatesTitle, TextView errorText, TextView expiresText,
      TextView expiresDescription, TextView expiresTitle,
      TextView inactiveText, TextView inactiveTitle) {
    this.rootView = rootView;
    this.dayOfWeekEdit = dayOfWeekEdit;
    this.dayOfWeekTitle = dayOfWeekTitle;
    this.daysOfWeek = daysOfWeek;
    this.expiresLayout = expiresLayout;
    this.activatesText = activatesText;
    this.activatesTitle = activatesTitle;
    this.errorText = errorText;
    this.expiresText = expiresText;
    this.expiresDescription = expiresDescription;
    this.expiresTitle = expiresTitle;
    this.inactiveText = inactiveText;
    this.inactiveTitle = inactiveTitle;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with attachToRoot false and added to parent afterwards if requested.
   * Layout params therefore come from parent, while bind still receives the layout root itself.
   * parent must be non-null when attachToParent is true, because addView is called on it.
   */
  public static GenerateKeyBusinessBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.generate_key_business, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's ScrollView root. It is cast to ScrollView only at the end, so
   * any other root type throws ClassCastException once all twelve children are found.
   */
  public static GenerateKeyBusinessBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id so the error can name the resource.
    int id;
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
      DaysOfWeek daysOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (daysOfWeek == null) {
        break missingId;
      }

      id = R.id.ll_expires;
      LinearLayout expiresLayout = ViewBindings.findChildViewById(rootView, id);
      if (expiresLayout == null) {
        break missingId;
      }

      id = R.id.tv_activates;
      TextView activatesText = ViewBindings.findChildViewById(rootView, id);
      if (activatesText == null) {
        break missingId;
      }

      id = R.id.tv_activates_title;
      TextView activatesTitle = ViewBindings.findChildViewById(rootView, id);
      if (activatesTitle == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.tv_expires;
      TextView expiresText = ViewBindings.findChildViewById(rootView, id);
      if (expiresText == null) {
        break missingId;
      }

      id = R.id.tv_expires_description;
      TextView expiresDescription = ViewBindings.findChildViewById(rootView, id);
      if (expiresDescription == null) {
        break missingId;
      }

      id = R.id.tv_expires_title;
      TextView expiresTitle = ViewBindings.findChildViewById(rootView, id);
      if (expiresTitle == null) {
        break missingId;
      }

      id = R.id.tv_inactive;
      TextView inactiveText = ViewBindings.findChildViewById(rootView, id);
      if (inactiveText == null) {
        break missingId;
      }

      id = R.id.tv_inactive_title;
      TextView inactiveTitle = ViewBindings.findChildViewById(rootView, id);
      if (inactiveTitle == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null, so the binding is never partially
      // built.
      return new GenerateKeyBusinessBinding((ScrollView) rootView, dayOfWeekEdit, dayOfWeekTitle,
          daysOfWeek, expiresLayout, activatesText, activatesTitle, errorText, expiresText,
          expiresDescription, expiresTitle, inactiveText, inactiveTitle);
    }
    // id still holds the lookup that failed. For example, if tv_error is absent, the first six
    // lookups pass and id is R.id.tv_error. getResourceName turns that number into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block; the message names the resource rather
    // than the raw number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
