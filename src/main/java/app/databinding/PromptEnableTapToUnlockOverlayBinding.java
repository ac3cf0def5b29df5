/*
 * Declares the views of the prompt that asks to enable tap to unlock: an enable button, an icon, a
 * dialog toolbar and a message text. There are no bound variables. A concrete binding for the
 * layout fills the fields through the protected constructor, and inflate builds the layout through
 * the data binding runtime.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.components.toolbar.BottomDialogToolbarView;
import com.google.android.material.button.MaterialButton;

public abstract class PromptEnableTapToUnlockOverlayBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton enableButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final BottomDialogToolbarView dialogToolbar;

  @NonNull
  public final TextView messageText;

  protected PromptEnableTapToUnlockOverlayBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton enableButton, ImageView iconImage,
      BottomDialogToolbarView dialogToolbar, TextView messageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.enableButton = enableButton;
    this.iconImage = iconImage;
    this.dialogToolbar = dialogToolbar;
    this.messageText = messageText;
  }

  @NonNull
  public static PromptEnableTapToUnlockOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component and leaves the work to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PromptEnableTapToUnlockOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast is to this type because inflateInternal returns the binding created for this layout
    // resource.
    return (PromptEnableTapToUnlockOverlayBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_prompt_enable_taptounlock_overlay, root, attachToRoot, component);
  }
}
