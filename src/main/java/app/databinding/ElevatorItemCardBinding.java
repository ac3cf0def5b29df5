/*
 * Declares the Data Binding contract for the elevator item card layout. It holds public references
 * to the card's views and two bindable values, an elevator and a selected flag, which a concrete
 * subclass supplies through the abstract setters. Callers obtain an instance through either
 * inflate overload, which loads elevator_item_card via ViewDataBinding.inflateInternal and casts
 * the result to this type. Callers then pass values through setElevator and setSelected.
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
import com.elnorel.elnorel.model.domain.BmxElevator;
import com.google.android.material.card.MaterialCardView;

public abstract class ElevatorItemCardBinding extends ViewDataBinding {

    @NonNull
    public final Barrier barrier;

    @NonNull
    public final MaterialCardView cardView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView iconImageView;

    @NonNull
    public final TextView nameTextView;

    @NonNull
    public final View separatorView;

    @NonNull
    public final AccessPointStateView stateView;

    @NonNull
    public final ImageView statusImageView;

    @NonNull
    public final AccessPointSwipeView swipeView;

    /**
     * Backing field for the elevator variable. It is nullable, so any binding logic reading it
     * must handle the unset case.
     */
    @Nullable
    protected BmxElevator mElevator;

    /**
     * Backing field for the selected variable; it stays false until a value is set.
     */
    protected boolean mSelected;

    /**
     * Receives views that the subclass has already located in the inflated layout and keeps them
     * in public final fields. The superclass constructor records the binding component, the root
     * view and the number of observed local fields.
     */
    protected ElevatorItemCardBinding(Object bindingComponent, View root, int localFieldCount, MaterialCardView cardView, View separatorView, ImageView iconImageView, AccessPointSwipeView swipeView, ConstraintLayout contentLayout, TextView nameTextView, AccessPointStateView stateView, ImageView statusImageView, Barrier barrier) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.separatorView = separatorView;
        this.iconImageView = iconImageView;
        this.swipeView = swipeView;
        this.contentLayout = contentLayout;
        this.nameTextView = nameTextView;
        this.stateView = stateView;
        this.statusImageView = statusImageView;
        this.barrier = barrier;
    }

    /**
     * A null elevator is accepted, so the subclass must bind a layout state for the empty case.
     */
    public abstract void setElevator(@Nullable BmxElevator bmxElevator);

    public abstract void setSelected(boolean selected);

    /**
     * Delegates to the four-argument overload with the default component from DataBindingUtil,
     * which may be null.
     */
    @NonNull
    public static ElevatorItemCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * inflateInternal inflates elevator_item_card into root, attaching it only when attachToRoot
     * is true, and returns the binding object for that layout. The cast requires that layout to be
     * bound to a subclass of this type.
     */
    @NonNull
    public static ElevatorItemCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ElevatorItemCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.elevator_item_card, root, attachToRoot, component);
    }
}
