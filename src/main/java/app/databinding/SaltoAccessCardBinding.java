/*
 * Declares typed view references for the access card layout item_salto_acccess_card: the card, a
 * touch bar, title, icon, arrow and barrier, a drag point and overlay, and a mobile key button. It
 * declares no binding variables, so it only gives access to views. The inflate methods delegate to
 * ViewDataBinding.inflateInternal, using the default binding component unless one is passed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public abstract class SaltoAccessCardBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final View dragOverlay;

  @NonNull
  public final ImageView dragPoint;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final MaterialButton mobileKeyButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView touchArrow;

  @NonNull
  public final ConstraintLayout touchBar;

  @NonNull
  public final Barrier touchIconBarrier;

  /**
   * Called by the concrete binding once the views are located; the views must be passed in this
   * order, and _localFieldCount goes straight to ViewDataBinding.
   */
  protected SaltoAccessCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView card, View dragOverlay, ImageView dragPoint, ImageView icon,
      MaterialButton mobileKeyButton, TextView title, ImageView touchArrow,
      ConstraintLayout touchBar, Barrier touchIconBarrier) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.dragOverlay = dragOverlay;
    this.dragPoint = dragPoint;
    this.icon = icon;
    this.mobileKeyButton = mobileKeyButton;
    this.title = title;
    this.touchArrow = touchArrow;
    this.touchBar = touchBar;
    this.touchIconBarrier = touchIconBarrier;
  }

  @NonNull
  public static SaltoAccessCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The three-argument form passes the component from DataBindingUtil.getDefaultComponent, which
    // may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SaltoAccessCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SaltoAccessCardBinding>inflateInternal(inflater, R.layout.item_salto_acccess_card, root, attachToRoot, component);
  }
}
