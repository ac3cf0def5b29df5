/*
 * View-binding holder for the fragment_first_time_user_successfull layout, holding two buttons, a
 * divider, an image and two text views. inflate inflates the layout unattached, adds it to the
 * parent only when asked, and passes the root to bind. bind finds every child by ID and either
 * builds an instance or throws a NullPointerException naming the first missing view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class SessionEngine implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button getHelpButton;

  @NonNull
  public final Button openActionButton;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView tvCheckYourEmail;

  @NonNull
  public final TextView tvDescription;

  private SessionEngine(@NonNull ConstraintLayout rootView, @NonNull Button getHelpButton,
      @NonNull Button openActionButton, @NonNull View divider, @NonNull ImageView imageView,
      @NonNull TextView tvCheckYourEmail, @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.getHelpButton = getHelpButton;
    this.openActionButton = openActionButton;
    this.divider = divider;
    this.imageView = imageView;
    this.tvCheckYourEmail = tvCheckYourEmail;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SessionEngine inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller adds getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionEngine inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_first_time_user_successfull, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionEngine bind(@NonNull View rootView2) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.bt_get_help;
      Button getHelpButton = ViewBindings.findChildViewById(rootView2, id);
      if (getHelpButton == null) {
        break missingId;
      }

      id = R.id.bt_open_action;
      Button openActionButton = ViewBindings.findChildViewById(rootView2, id);
      if (openActionButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView2, id);
      if (divider == null) {
        break missingId;
      }

      // The field is named imageView but the lookup uses the imageView2 ID, so the layout must
      // keep that ID for bind to succeed.
      id = R.id.imageView2;
      ImageView imageView = ViewBindings.findChildViewById(rootView2, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tv_check_your_email;
      TextView tvCheckYourEmail = ViewBindings.findChildViewById(rootView2, id);
      if (tvCheckYourEmail == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView2, id);
      if (tvDescription == null) {
        break missingId;
      }

      // All six children were found; the root itself is cast, so a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new SessionEngine((ConstraintLayout) rootView2, getHelpButton, openActionButton,
          divider, imageView, tvCheckYourEmail, tvDescription);
    }
    // id keeps the last value assigned: if both buttons are found but the divider is not, the
    // message names the divider ID.
    String missingId = rootView2.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
