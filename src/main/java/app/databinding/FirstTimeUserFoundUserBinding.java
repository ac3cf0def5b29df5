/*
 * Exposes the two buttons and two text views of the first-time-user found-user layout under a
 * ConstraintLayout root. inflate always inflates without attaching, optionally adds the view to
 * the parent, and hands it to bind. bind looks up the four views by id in turn and throws a
 * NullPointerException naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class FirstTimeUserFoundUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button resetPasswordButton;

  @NonNull
  public final Button returnToSignInButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView titleText;

  private FirstTimeUserFoundUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button resetPasswordButton, @NonNull Button returnToSignInButton,
      @NonNull TextView descriptionText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.resetPasswordButton = resetPasswordButton;
    this.returnToSignInButton = returnToSignInButton;
    this.descriptionText = descriptionText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FirstTimeUserFoundUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirstTimeUserFoundUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the explicit addView below does that
    // instead. A non-null parent is therefore needed whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_first_time_user_found_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirstTimeUserFoundUserBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to that view's id. The
    // break skips the constructor and reaches the throw.
    missingId: {
      id = R.id.bt_reset_password;
      Button resetPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordButton == null) {
        break missingId;
      }
      id = R.id.bt_return_to_sign_in;
      Button returnToSignInButton = ViewBindings.findChildViewById(rootView, id);
      if (returnToSignInButton == null) {
        break missingId;
      }
      id = R.id.tv_description;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }
      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }
      // Reached only when all four lookups succeeded. The root must be a ConstraintLayout or the
      // cast fails.
      return new FirstTimeUserFoundUserBinding((ConstraintLayout) rootView, resetPasswordButton,
          returnToSignInButton, descriptionText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
