/*
 * Holds typed references to the views of the add-guests bottom sheet layout, set once by a
 * concrete subclass's constructor. The static inflate methods delegate to
 * ViewDataBinding.inflateInternal, which inflates R.layout.bottom_sheet_add_guests and returns the
 * binding for it; the three-argument form uses the application's default binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.elnorel.R;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

public abstract class BottomSheetAddGuestsBinding extends ViewDataBinding {
  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final RecyclerView guestList;

  /**
   * A nested binding for an included loading overlay, not a view; the overlay's own views are
   * reached through it.
   */
  @NonNull
  public final LoadingOverlayBinding includedLayout;

  @NonNull
  public final View dragHandle;

  @NonNull
  public final Guideline guideline;

  /**
   * _bindingComponent, _root and _localFieldCount go straight to ViewDataBinding; the remaining
   * arguments must be the already located views, in this order.
   */
  protected BottomSheetAddGuestsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ChipGroup chipGroup, HorizontalScrollView scrollView, TextInputLayout inputLayout,
      ConstraintLayout container, Toolbar toolbar, FrameLayout fragmentContainer,
      AppCompatButton actionButton, RecyclerView guestList, LoadingOverlayBinding includedLayout,
      View dragHandle, Guideline guideline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chipGroup = chipGroup;
    this.scrollView = scrollView;
    this.inputLayout = inputLayout;
    this.container = container;
    this.toolbar = toolbar;
    this.fragmentContainer = fragmentContainer;
    this.actionButton = actionButton;
    this.guestList = guestList;
    this.includedLayout = includedLayout;
    this.dragHandle = dragHandle;
    this.guideline = guideline;
  }

  @NonNull
  public static BottomSheetAddGuestsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is whatever was set through DataBindingUtil.setDefaultComponent, and
    // may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BottomSheetAddGuestsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Typed as this abstract class so callers do not depend on the concrete subclass; when
    // attachToRoot is true the view is also added to root.
    return ViewDataBinding.<BottomSheetAddGuestsBinding>inflateInternal(inflater, R.layout.bottom_sheet_add_guests, root, attachToRoot, component);
  }
}
