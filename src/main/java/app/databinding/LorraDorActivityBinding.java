/*
 * Holds typed references to every view of the manage_pin_activity layout. The screen has a save
 * button, a toolbar, a radio group with two options, and two parallel PIN sections whose fields
 * end in Intercom and Keypad. Callers either inflate the layout, optionally attaching it to a
 * parent, or bind an existing root. Both paths end in bind, which looks up 25 child views in a
 * fixed order. bind throws a NullPointerException naming the first missing id and otherwise hands
 * the root and the views to the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class LorraDorActivityBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, unlike the 25 public child views.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btSave;

  /**
   * The Intercom and Keypad fields come in matching sets: an input, a check icon with its row and
   * text, a progress bar, a label, an at-least text and a random-PIN text. Only the keypad side
   * also has the repeating-numbers and sequence texts.
   */
  @NonNull
  public final EditText etPinIntercom;

  @NonNull
  public final EditText etPinKeypad;

  @NonNull
  public final ImageView ivPinIntercomCheck;

  @NonNull
  public final ImageView ivPinKeypadCheck;

  @NonNull
  public final LinearLayout llPinIntercomCheck;

  @NonNull
  public final LinearLayout llPinKeypadCheck;

  @NonNull
  public final ProgressBar progressBarIntercom;

  @NonNull
  public final ProgressBar progressBarKeypad;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioSeparate;

  @NonNull
  public final RadioButton radioUnited;

  /**
   * Typed as plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View separator;

  /**
   * This is the appcompat Toolbar, so the layout's view must be of that class or the assignment in
   * bind fails with ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAtLeastIntercom;

  @NonNull
  public final TextView tvAtLeastKeypad;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPinIntercomCheck;

  @NonNull
  public final TextView tvPinIntercomLabel;

  @NonNull
  public final TextView tvPinKeypadCheck;

  @NonNull
  public final TextView tvPinKeypadLabel;

  @NonNull
  public final TextView tvRandomIntercomPin;

  @NonNull
  public final TextView tvRandomKeypadPin;

  @NonNull
  public final TextView tvRepeatingNumbersKeypad;

  @NonNull
  public final TextView tvSequenceKeypad;

  /**
   * Arguments are stored as given. bind is the only caller and has already checked each one for
   * null.
   */
  private LorraDorActivityBinding(@NonNull ConstraintLayout rootView, @NonNull Button btSave,
      @NonNull EditText etPinIntercom, @NonNull EditText etPinKeypad,
      @NonNull ImageView ivPinIntercomCheck, @NonNull ImageView ivPinKeypadCheck,
      @NonNull LinearLayout llPinIntercomCheck, @NonNull LinearLayout llPinKeypadCheck,
      @NonNull ProgressBar progressBarIntercom, @NonNull ProgressBar progressBarKeypad,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton radioSeparate,
      @NonNull RadioButton radioUnited, @NonNull View separator, @NonNull Toolbar toolbar,
      @NonNull TextView tvAtLeastIntercom, @NonNull TextView tvAtLeastKeypad,
      @NonNull TextView tvDescription, @NonNull TextView tvPinIntercomCheck,
      @NonNull TextView tvPinIntercomLabel, @NonNull TextView tvPinKeypadCheck,
      @NonNull TextView tvPinKeypadLabel, @NonNull TextView tvRandomIntercomPin,
      @NonNull TextView tvRandomKeypadPin, @NonNull TextView tvRepeatingNumbersKeypad,
      @NonNull TextView tvSequenceKeypad) {
    this.rootView = rootView;
    this.btSave = btSave;
    this.etPinIntercom = etPinIntercom;
    this.etPinKeypad = etPinKeypad;
    this.ivPinIntercomCheck = ivPinIntercomCheck;
    this.ivPinKeypadCheck = ivPinKeypadCheck;
    this.llPinIntercomCheck = llPinIntercomCheck;
    this.llPinKeypadCheck = llPinKeypadCheck;
    this.progressBarIntercom = progressBarIntercom;
    this.progressBarKeypad = progressBarKeypad;
    this.radioGroup = radioGroup;
    this.radioSeparate = radioSeparate;
    this.radioUnited = radioUnited;
    this.separator = separator;
    this.toolbar = toolbar;
    this.tvAtLeastIntercom = tvAtLeastIntercom;
    this.tvAtLeastKeypad = tvAtLeastKeypad;
    this.tvDescription = tvDescription;
    this.tvPinIntercomCheck = tvPinIntercomCheck;
    this.tvPinIntercomLabel = tvPinIntercomLabel;
    this.tvPinKeypadCheck = tvPinKeypadCheck;
    this.tvPinKeypadLabel = tvPinKeypadLabel;
    this.tvRandomIntercomPin = tvRandomIntercomPin;
    this.tvRandomKeypadPin = tvRandomKeypadPin;
    this.tvRepeatingNumbersKeypad = tvRepeatingNumbersKeypad;
    this.tvSequenceKeypad = tvSequenceKeypad;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root receives no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static LorraDorActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LorraDorActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the call returns the layout's own root rather
    // than the parent. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.manage_pin_activity, parent, false);
    if (attachToParent) {
      // Attaches by hand, so that bind below receives the layout root instead of the parent that
      // an attaching inflate would return.
      parent.addView(root);
    }
    // A missing view surfaces here as the NullPointerException thrown by bind.
    return bind(root);
  }

  @NonNull
  public static LorraDorActivityBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; after a break it still names the view that was missing.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first missing view. If several views are
      // absent, only the earliest in this order is reported; for example, with both btSave and
      // toolbar missing, only btSave is named.
      id = R.id.btSave;
      Button btSave = ViewBindings.findChildViewById(rootView, id);
      if (btSave == null) {
        break missingId;
      }

      id = R.id.etPinIntercom;
      EditText etPinIntercom = ViewBindings.findChildViewById(rootView, id);
      if (etPinIntercom == null) {
        break missingId;
      }

      id = R.id.etPinKeypad;
      EditText etPinKeypad = ViewBindings.findChildViewById(rootView, id);
      if (etPinKeypad == null) {
        break missingId;
      }

      id = R.id.ivPinIntercomCheck;
      ImageView ivPinIntercomCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivPinIntercomCheck == null) {
        break missingId;
      }

      id = R.id.ivPinKeypadCheck;
      ImageView ivPinKeypadCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivPinKeypadCheck == null) {
        break missingId;
      }

      id = R.id.llPinIntercomCheck;
      LinearLayout llPinIntercomCheck = ViewBindings.findChildViewById(rootView, id);
      if (llPinIntercomCheck == null) {
        break missingId;
      }

      id = R.id.llPinKeypadCheck;
      LinearLayout llPinKeypadCheck = ViewBindings.findChildViewById(rootView, id);
      if (llPinKeypadCheck == null) {
        break missingId;
      }

      id = R.id.progressBarIntercom;
      ProgressBar progressBarIntercom = ViewBindings.findChildViewById(rootView, id);
      if (progressBarIntercom == null) {
        break missingId;
      }

      id = R.id.progressBarKeypad;
      ProgressBar progressBarKeypad = ViewBindings.findChildViewById(rootView, id);
      if (progressBarKeypad == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      // The radio group and its two buttons are looked up separately from the root, because
      // findChildViewById searches views below the root at any depth, not only direct children.
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radioSeparate;
      RadioButton radioSeparate = ViewBindings.findChildViewById(rootView, id);
      if (radioSeparate == null) {
        break missingId;
      }

      id = R.id.radioUnited;
      RadioButton radioUnited = ViewBindings.findChildViewById(rootView, id);
      if (radioUnited == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Some ids are snake_case and others camelCase, while every field name is camelCase. When
      // changing a view, search the layout for the id shown here, not for the field name.
      id = R.id.tv_at_least_intercom;
      TextView tvAtLeastIntercom = ViewBindings.findChildViewById(rootView, id);
      if (tvAtLeastIntercom == null) {
        break missingId;
      }

      id = R.id.tv_at_least_keypad;
      TextView tvAtLeastKeypad = ViewBindings.findChildViewById(rootView, id);
      if (tvAtLeastKeypad == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvPinIntercomCheck;
      TextView tvPinIntercomCheck = ViewBindings.findChildViewById(rootView, id);
      if (tvPinIntercomCheck == null) {
        break missingId;
      }

      id = R.id.tvPinIntercomLabel;
      TextView tvPinIntercomLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPinIntercomLabel == null) {
        break missingId;
      }

      id = R.id.tvPinKeypadCheck;
      TextView tvPinKeypadCheck = ViewBindings.findChildViewById(rootView, id);
      if (tvPinKeypadCheck == null) {
        break missingId;
      }

      id = R.id.tvPinKeypadLabel;
      TextView tvPinKeypadLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPinKeypadLabel == null) {
        break missingId;
      }

      id = R.id.tvRandomIntercomPin;
      TextView tvRandomIntercomPin = ViewBindings.findChildViewById(rootView, id);
      if (tvRandomIntercomPin == null) {
        break missingId;
      }

      id = R.id.tvRandomKeypadPin;
      TextView tvRandomKeypadPin = ViewBindings.findChildViewById(rootView, id);
      if (tvRandomKeypadPin == null) {
        break missingId;
      }

      id = R.id.tv_repeating_numbers_keypad;
      TextView tvRepeatingNumbersKeypad = ViewBindings.findChildViewById(rootView, id);
      if (tvRepeatingNumbersKeypad == null) {
        break missingId;
      }

      id = R.id.tv_sequence_keypad;
      TextView tvSequenceKeypad = ViewBindings.findChildViewById(rootView, id);
      if (tvSequenceKeypad == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root that is not a ConstraintLayout
      // throws ClassCastException instead of the missing-id error. The argument order must match
      // the constructor exactly, since many arguments share the TextView type and a swap would
      // still compile.
      return new LorraDorActivityBinding((ConstraintLayout) rootView, btSave, etPinIntercom,
          etPinKeypad, ivPinIntercomCheck, ivPinKeypadCheck, llPinIntercomCheck, llPinKeypadCheck,
          progressBarIntercom, progressBarKeypad, radioGroup, radioSeparate, radioUnited, separator,
          toolbar, tvAtLeastIntercom, tvAtLeastKeypad, tvDescription, tvPinIntercomCheck,
          tvPinIntercomLabel, tvPinKeypadCheck, tvPinKeypadLabel, tvRandomIntercomPin,
          tvRandomKeypadPin, tvRepeatingNumbersKeypad, tvSequenceKeypad);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
