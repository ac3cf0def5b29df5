/*
 * Exposes the fragment container of the reservation root layout so an activity can inflate that
 * layout and host fragments in it. The two inflate overloads differ only in whether the default
 * binding component or a given one is used.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class ActivityReservationRootBinding extends ViewDataBinding {

    @NonNull
    public final androidx.fragment.app.FragmentContainerView fragmentContainer;

    protected ActivityReservationRootBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.fragment.app.FragmentContainerView fragmentContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentContainer = fragmentContainer;
    }
    @NonNull
    public static ActivityReservationRootBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityReservationRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passing a null parent and false means the root is never attached here, so the caller
        // must set it as content itself, for example through setContentView.
        return (ActivityReservationRootBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_reservation_root, null, false, component);
    }
}
