/*
 * Declares the views of the smart lock card layout and a smartLock variable for the data binding
 * runtime. inflate delegates to inflateInternal with the smart_lock_card layout, which creates the
 * concrete binding. That subclass must implement setSmartLock, and the protected smartLock field
 * holds the value for it.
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
import com.elnorel.elnorel.model.domain.BmxSmartLock;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public abstract class SmartLockCardBinding extends ViewDataBinding {
    /**
     * The lock shown by the card; it stays null until a subclass assigns it, since no constructor
     * here sets it.
     */
    protected BmxSmartLock smartLock;
    public final MaterialCardView card;
    public final View divider;
    public final ImageView lockImage;
    public final AccessPointSwipeView swipeView;
    public final ConstraintLayout contentLayout;
    public final MaterialButton actionButton;
    public final ImageView statusImage;
    public final ImageView batteryImage;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView statusText;
    public final AccessPointStateView stateView;
    public final ImageView menuImage;
    /**
     * A constraint Barrier positions views against the furthest edge of the views it references
     * and is not drawn.
     */
    public final Barrier barrier;

    protected SmartLockCardBinding(Object bindingComponent, View root, int localFieldCount, MaterialCardView card,
            View divider, ImageView lockImage, AccessPointSwipeView swipeView, ConstraintLayout contentLayout,
            MaterialButton actionButton, ImageView statusImage, ImageView batteryImage, TextView titleText,
            TextView subtitleText, TextView statusText, AccessPointStateView stateView, ImageView menuImage,
            Barrier barrier) {
        super(bindingComponent, root, localFieldCount);
        this.card = card;
        this.divider = divider;
        this.lockImage = lockImage;
        this.swipeView = swipeView;
        this.contentLayout = contentLayout;
        this.actionButton = actionButton;
        this.statusImage = statusImage;
        this.batteryImage = batteryImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
        this.stateView = stateView;
        this.menuImage = menuImage;
        this.barrier = barrier;
    }

    public static SmartLockCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default binding component, which is null unless the app set one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static SmartLockCardBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            Object bindingComponent) {
        // The cast succeeds only if the binding created for smart_lock_card extends this class;
        // otherwise it throws ClassCastException.
        return (SmartLockCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.smart_lock_card, root,
                attachToRoot, bindingComponent);
    }

    /**
     * Abstract here, so each concrete binding of this layout decides how the value is stored and
     * when views update.
     */
    public abstract void setSmartLock(BmxSmartLock smartLock);
}
