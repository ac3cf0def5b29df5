/*
 * Looks up the twelve child views of the second keypad onboarding step by id, including a PIN
 * field, a layout guideline and a progress bar. They are kept with the ScrollView root in an
 * immutable holder. Inflating goes through inflateWithParent, which hands the new tree to bind.
 * bind checks every id in a fixed sequence and throws for the first one absent from the tree, so
 * no partially filled holder is ever built. All fields are final and public, so callers read the
 * views directly and cannot swap them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class KeypadOnboardingStepTwoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etPin;

  @NonNull
  public final Guideline horizontalGuideline;

  @NonNull
  public final ImageView ivPinKeypadCheck;

  @NonNull
  public final LinearLayout llPinKeypadCheck;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAtLeast;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPinKeypadCheck;

  @NonNull
  public final TextView tvRandomPin;

  @NonNull
  public final TextView tvRepeatingNumbers;

  @NonNull
  public final TextView tvSequence;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that the only way to get an instance is through bind, which has already checked
   * that every argument was found.
   */
  private KeypadOnboardingStepTwoBinding(@NonNull ScrollView rootView, @NonNull EditText etPin,
      @NonNull Guideline horizontalGuideline, @NonNull ImageView ivPinKeypadCheck,
      @NonNull LinearLayout llPinKeypadCheck, @NonNull ProgressBar progressBar,
      @NonNull TextView tvAtLeast, @NonNull TextView tvDescription,
      @NonNull TextView tvPinKeypadCheck, @NonNull TextView tvRandomPin,
      @NonNull TextView tvRepeatingNumbers, @NonNull TextView tvSequence, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etPin = etPin;
    this.horizontalGuideline = horizontalGuideline;
    this.ivPinKeypadCheck = ivPinKeypadCheck;
    this.llPinKeypadCheck = llPinKeypadCheck;
    this.progressBar = progressBar;
    this.tvAtLeast = tvAtLeast;
    this.tvDescription = tvDescription;
    this.tvPinKeypadCheck = tvPinKeypadCheck;
    this.tvRandomPin = tvRandomPin;
    this.tvRepeatingNumbers = tvRepeatingNumbers;
    this.tvSequence = tvSequence;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static KeypadOnboardingStepTwoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false there is no parent to take layout params from. The root then
    // uses the defaults of the view it is later added to.
    return inflateWithParent(inflater, null, false);
  }

  @NonNull
  public static KeypadOnboardingStepTwoBinding inflateWithParent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attachToParent is true. The inflated root is then
    // added below, so bind always receives the root of this layout rather than the parent.
    View root = inflater.inflate(R.layout.keypad_onboarding_step_2, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeypadOnboardingStepTwoBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in a fixed order, with etPin first and tvTitle last. If both tvSequence and
    // tvTitle are missing, id still holds tv_sequence when the break happens, so only that one is
    // reported.
    missingId: {
      id = R.id.etPin;
      EditText etPin = ViewBindings.findChildViewById(rootView, id);
      if (etPin == null) {
        break missingId;
      }

      id = R.id.horizontalGuideline;
      // The guideline counts as a required view like the others, so a layout without it cannot be
      // bound at all.
      Guideline horizontalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (horizontalGuideline == null) {
        break missingId;
      }

      id = R.id.ivPinKeypadCheck;
      ImageView ivPinKeypadCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivPinKeypadCheck == null) {
        break missingId;
      }

      id = R.id.llPinKeypadCheck;
      LinearLayout llPinKeypadCheck = ViewBindings.findChildViewById(rootView, id);
      if (llPinKeypadCheck == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_at_least;
      TextView tvAtLeast = ViewBindings.findChildViewById(rootView, id);
      if (tvAtLeast == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvPinKeypadCheck;
      TextView tvPinKeypadCheck = ViewBindings.findChildViewById(rootView, id);
      if (tvPinKeypadCheck == null) {
        break missingId;
      }

      id = R.id.tvRandomPin;
      TextView tvRandomPin = ViewBindings.findChildViewById(rootView, id);
      if (tvRandomPin == null) {
        break missingId;
      }

      id = R.id.tv_repeating_numbers;
      TextView tvRepeatingNumbers = ViewBindings.findChildViewById(rootView, id);
      if (tvRepeatingNumbers == null) {
        break missingId;
      }

      id = R.id.tv_sequence;
      TextView tvSequence = ViewBindings.findChildViewById(rootView, id);
      if (tvSequence == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ScrollView, so a layout whose top-level view is another type fails
      // here with ClassCastException after all lookups have passed.
      return new KeypadOnboardingStepTwoBinding((ScrollView) rootView, etPin, horizontalGuideline,
          ivPinKeypadCheck, llPinKeypadCheck, progressBar, tvAtLeast, tvDescription,
          tvPinKeypadCheck, tvRandomPin, tvRepeatingNumbers, tvSequence, tvTitle);
    }
    // Reached only through a break, and id then holds the id of the view that was not found.
    // getResourceName turns it into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
