/*
 * Declares the data-binding shape of the remote lock card: public fields for its views and one
 * variable, the BmxRemoteLock shown on the card. The variable is stored by setRemoteLock in the
 * concrete RemoteLockCardBindingImpl, which writes the lock's name into lockName when bindings
 * run. inflate goes through ViewDataBinding.inflateInternal for R.layout.remote_lock_card, using
 * the default binding component unless one is given.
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
import com.elnorel.elnorel.component.legacy.widget.AccessPointStateView;
import com.elnorel.elnorel.component.legacy.widget.AccessPointSwipeView;
import com.elnorel.elnorel.model.domain.BmxRemoteLock;
import com.google.android.material.card.MaterialCardView;

public abstract class RemoteLockCardBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final View dragOverlay;

  @NonNull
  public final ImageView dragPoint;

  @NonNull
  public final AccessPointSwipeView swipeView;

  @NonNull
  public final ConstraintLayout touchBar;

  @NonNull
  public final TextView lockName;

  @NonNull
  public final AccessPointStateView panelState;

  @NonNull
  public final ImageView moreArrow;

  @NonNull
  public final Barrier touchIconBarrier;

  /**
   * Current lock, null until set; executeBindings in the implementation reads it to fill the name
   * text.
   */
  protected BmxRemoteLock mRemoteLock;

  protected RemoteLockCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView card, View dragOverlay, ImageView dragPoint,
      AccessPointSwipeView swipeView, ConstraintLayout touchBar, TextView lockName,
      AccessPointStateView panelState, ImageView moreArrow, Barrier touchIconBarrier) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.dragOverlay = dragOverlay;
    this.dragPoint = dragPoint;
    this.swipeView = swipeView;
    this.touchBar = touchBar;
    this.lockName = lockName;
    this.panelState = panelState;
    this.moreArrow = moreArrow;
    this.touchIconBarrier = touchIconBarrier;
  }

  /**
   * Implementations store the value, mark the binding dirty and request a rebind, so the view
   * updates on the next pass rather than immediately.
   */
  public abstract void setRemoteLock(@Nullable BmxRemoteLock remoteLock);

  @NonNull
  public static RemoteLockCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RemoteLockCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The returned binding is typed as this abstract class; the concrete subclass is picked by the
    // data binding runtime for this layout.
    return ViewDataBinding.<RemoteLockCardBinding>inflateInternal(inflater, R.layout.remote_lock_card, root, attachToRoot, component);
  }
}
