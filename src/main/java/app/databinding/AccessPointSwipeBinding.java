/*
 * Declares typed handles for the views of the access point swipe layout, filled in by a subclass
 * through the protected constructor once it has located them in the inflated tree. The inflate
 * overloads are the entry points: the three-argument form supplies the default binding component
 * and delegates to the four-argument form, which hands the layout resource to the base class and
 * returns the bound instance. Besides plain views, the fields name four Group views, a filler view
 * beside each of them, a seekbar, a Barrier, and a nested binding for the status info section.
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
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.feature.hometab.BmxSeekbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Abstract so that a subclass decides how the views are found; every field is final and is
 * assigned exactly once in the constructor.
 */
public abstract class AccessPointSwipeBinding extends ViewDataBinding {
    /**
     * A nested binding object, not a raw view; the views inside that section are reached through
     * its own fields.
     */
    @NonNull
    public final AccessPointInfoBinding statusInfo;
    @NonNull
    public final TextView countDownTimerView;
    @NonNull
    public final View errorFillerView;
    @NonNull
    public final TextView errorTextView;
    @NonNull
    public final ImageView unlockedIconView;
    @NonNull
    public final TextView doorOpenedLabel;
    @NonNull
    public final CircularProgressIndicator loadingCircle;
    @NonNull
    public final TextView loadingTextView;
    @NonNull
    public final View requestFillerView;
    @NonNull
    public final View seekbarFillerView;
    @NonNull
    public final View swipeContainerView;
    @NonNull
    public final Group swipeErrorGroup;
    @NonNull
    public final Group swipeIdleGroup;
    @NonNull
    public final TextView swipeInstructionLabel;
    @NonNull
    public final Group swipeRequestingGroup;
    /**
     * Declared with its concrete type so callers can reach its own methods without a cast.
     */
    @NonNull
    public final BmxSeekbar swipeSeekbar;
    @NonNull
    public final Group swipeUnlockedGroup;
    @NonNull
    public final View unlockedFillerView;
    @NonNull
    public final ImageView thumbIcon;
    @NonNull
    public final Barrier thumbBarrier;

    /**
     * The first three arguments go straight to the base class. The rest are assigned positionally,
     * so a subclass must pass them in exactly this order; several neighbours share a type, such as
     * the TextViews, and a swap between them would compile and go unnoticed.
     */
    protected AccessPointSwipeBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AccessPointInfoBinding statusInfo, TextView countDownTimerView, View errorFillerView,
            TextView errorTextView, ImageView unlockedIconView, TextView doorOpenedLabel,
            CircularProgressIndicator loadingCircle, TextView loadingTextView,
            View requestFillerView, View seekbarFillerView, View swipeContainerView,
            Group swipeErrorGroup, Group swipeIdleGroup, TextView swipeInstructionLabel,
            Group swipeRequestingGroup, BmxSeekbar swipeSeekbar, Group swipeUnlockedGroup,
            View unlockedFillerView, ImageView thumbIcon, Barrier thumbBarrier) {
        super(_bindingComponent, _root, _localFieldCount);
        this.statusInfo = statusInfo;
        this.countDownTimerView = countDownTimerView;
        this.errorFillerView = errorFillerView;
        this.errorTextView = errorTextView;
        this.unlockedIconView = unlockedIconView;
        this.doorOpenedLabel = doorOpenedLabel;
        this.loadingCircle = loadingCircle;
        this.loadingTextView = loadingTextView;
        this.requestFillerView = requestFillerView;
        this.seekbarFillerView = seekbarFillerView;
        this.swipeContainerView = swipeContainerView;
        this.swipeErrorGroup = swipeErrorGroup;
        this.swipeIdleGroup = swipeIdleGroup;
        this.swipeInstructionLabel = swipeInstructionLabel;
        this.swipeRequestingGroup = swipeRequestingGroup;
        this.swipeSeekbar = swipeSeekbar;
        this.swipeUnlockedGroup = swipeUnlockedGroup;
        this.unlockedFillerView = unlockedFillerView;
        this.thumbIcon = thumbIcon;
        this.thumbBarrier = thumbBarrier;
    }

    /**
     * Convenience overload that fills in the default component from DataBindingUtil and delegates
     * to the overload below.
     */
    @NonNull
    public static AccessPointSwipeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * inflateInternal inflates the layout with the given root and attach flag and returns the
     * binding created for it, typed through the generic parameter as this class.
     */
    @NonNull
    public static AccessPointSwipeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<AccessPointSwipeBinding>inflateInternal(inflater, R.layout.access_point_swipe, root, attachToRoot, component);
    }
}
