/*
 * Declares typed handles for the reservation payment page: three nested bindings for included
 * sections, a toolbar, and one list variable. The list sits in a protected field and is set
 * through the abstract setItems, which a subclass implements. Inflation goes through the two
 * static overloads, and the shorter one supplies the default binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.List;

public abstract class FragmentReservationPaymentPageBinding extends ViewDataBinding {
    @NonNull
    public final PaymentHistoryListBinding reservationPaymentSummary;
    @NonNull
    public final AmenitySpaceBinding reservationPaymentDetails;
    @NonNull
    public final InfoCardBinding reservationPaymentFooter;
    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * A raw List, so element types are not checked; this constructor never assigns it, so it is
     * null until a subclass does.
     */
    protected List mItems;

    /**
     * The three section arguments are nested binding objects, not views, and are stored exactly as
     * given.
     */
    protected FragmentReservationPaymentPageBinding(Object _bindingComponent, View _root,
            int _localFieldCount, PaymentHistoryListBinding reservationPaymentSummary,
            AmenitySpaceBinding reservationPaymentDetails, InfoCardBinding reservationPaymentFooter,
            MaterialToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.reservationPaymentSummary = reservationPaymentSummary;
        this.reservationPaymentDetails = reservationPaymentDetails;
        this.reservationPaymentFooter = reservationPaymentFooter;
        this.toolbar = toolbar;
    }

    public abstract void setItems(@Nullable List items);

    @NonNull
    public static FragmentReservationPaymentPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentReservationPaymentPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the page layout and returns the binding the library creates for it, typed as
        // this class.
        return ViewDataBinding.<FragmentReservationPaymentPageBinding>inflateInternal(inflater, R.layout.fragment_reservation_payment_page, root, attachToRoot, component);
    }
}
