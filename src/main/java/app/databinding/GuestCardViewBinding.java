/*
 * Declares the guest card's views (name, subtitle, date, avatar and a layout guideline) and one
 * bound variable, a KeyViewData guest. mGuest is the protected field getGuest returns, for the
 * concrete binding's setGuest to fill. inflate builds the layout through the data binding runtime,
 * attached to a parent or not.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.textview.MaterialTextView;

import keyview.KeyViewData;

public abstract class GuestCardViewBinding extends ViewDataBinding {
  @NonNull
  public final MaterialTextView nameText;

  @NonNull
  public final MaterialTextView subtitleText;

  @NonNull
  public final MaterialTextView dateText;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView avatarImage;

  protected KeyViewData mGuest;

  protected GuestCardViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialTextView nameText, MaterialTextView subtitleText, MaterialTextView dateText,
      Guideline guideline, ImageView avatarImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameText = nameText;
    this.subtitleText = subtitleText;
    this.dateText = dateText;
    this.guideline = guideline;
    this.avatarImage = avatarImage;
  }

  public abstract void setGuest(@Nullable KeyViewData guest);

  @Nullable
  public KeyViewData getGuest() {
    // Returns whatever is held in mGuest, which is null until a guest has been stored there.
    return mGuest;
  }

  @NonNull
  public static GuestCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component; the four-argument overload does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GuestCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (GuestCardViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.guest_card_view, root, attachToRoot, component);
  }
}
