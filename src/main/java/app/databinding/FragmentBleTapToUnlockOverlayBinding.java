/*
 * Keeps typed references to the image, container and two text views of the tap-to-unlock overlay
 * layout, plus a label string for subclasses to bind. An instance comes from the inflate methods,
 * which delegate to the data binding runtime and cast its result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class FragmentBleTapToUnlockOverlayBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.ImageView image;
    @NonNull
    public final android.widget.LinearLayout container;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final android.widget.TextView subtitleText;
    protected String mLabel;

    /**
     * Passes the base-class arguments up first, because ViewDataBinding must be initialised before
     * the view fields are assigned.
     */
    protected FragmentBleTapToUnlockOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView image, android.widget.LinearLayout container, android.widget.TextView titleText
        , android.widget.TextView subtitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.image = image;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
    /**
     * Delegates to the four-argument overload with DataBindingUtil's default component, so both
     * overloads share one inflation path.
     */
    @NonNull
    public static FragmentBleTapToUnlockOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentBleTapToUnlockOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot with a non-null root adds the overlay to that parent; with a null root the
        // returned root view is detached.
        return (FragmentBleTapToUnlockOverlayBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ble_taptounlock_overlay, root, attachToRoot, component);
    }
}
