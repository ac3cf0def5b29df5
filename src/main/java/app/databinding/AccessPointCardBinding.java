/*
 * Holds typed references to the views of the access point card layout, plus an access point
 * variable that a concrete subclass binds into them. Callers get an instance from a static inflate
 * method, which has the data binding runtime inflate the card layout and cast the result. The
 * runtime passes the found views to the protected constructor. Callers then hand a BmxAccessPoint
 * to setAccessPoint, and the subclass's binding code turns it into view state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxAccessPoint;

public abstract class AccessPointCardBinding extends ViewDataBinding {

    @NonNull
    public final com.google.android.material.card.MaterialCardView cardView;
    @NonNull
    public final android.view.View background;
    @NonNull
    public final android.widget.ImageView icon;
    @NonNull
    public final com.elnorel.elnorel.component.legacy.widget.AccessPointSwipeView swipeView;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
    @NonNull
    public final android.widget.ImageView actionIcon;
    @NonNull
    public final android.widget.TextView nameText;
    @NonNull
    public final com.elnorel.elnorel.component.legacy.widget.AccessPointStateView stateView;
    @NonNull
    public final android.widget.ImageView lockIcon;
    @NonNull
    public final androidx.constraintlayout.widget.Barrier barrier;
    /**
     * Access point variable for subclasses to store and bind; it starts as null like any unset
     * reference field.
     */
    protected BmxAccessPoint mAccessPoint;

    /**
     * Hands the binding component, root view and count of observed local fields to the data
     * binding base class, then stores each view reference it is given. No view lookup happens
     * here; the caller has already resolved every view.
     */
    protected AccessPointCardBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.card.MaterialCardView cardView, android.view.View background
        , android.widget.ImageView icon
        , com.elnorel.elnorel.component.legacy.widget.AccessPointSwipeView swipeView
        , androidx.constraintlayout.widget.ConstraintLayout contentLayout, android.widget.ImageView actionIcon
        , android.widget.TextView nameText
        , com.elnorel.elnorel.component.legacy.widget.AccessPointStateView stateView
        , android.widget.ImageView lockIcon, androidx.constraintlayout.widget.Barrier barrier) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.background = background;
        this.icon = icon;
        this.swipeView = swipeView;
        this.contentLayout = contentLayout;
        this.actionIcon = actionIcon;
        this.nameText = nameText;
        this.stateView = stateView;
        this.lockIcon = lockIcon;
        this.barrier = barrier;
    }
    /**
     * The subclass decides how a possibly null access point is stored and pushed into the card's
     * views.
     */
    public abstract void setAccessPoint(@Nullable BmxAccessPoint accessPoint);
    /**
     * Uses the default binding component registered with DataBindingUtil, for callers that have no
     * custom component.
     */
    @NonNull
    public static AccessPointCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AccessPointCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The runtime picks the binding class registered for the card layout. The cast succeeds
        // only if that class extends this type; otherwise a ClassCastException is thrown.
        return (AccessPointCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.access_point_card, root, attachToRoot, component);
    }
}
