/*
 * Abstract binding for fragment_enable_taptounlock_action, holding a ButterflyWingAnimation view,
 * three text views and a divider. It declares no bindable variables, so it is just a typed holder
 * for those views. The static inflate methods create the concrete subclass through the data
 * binding library, and the three-argument form supplies the default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.widget.ButterflyWingAnimation;

public abstract class TapToUnlockActionBinding extends ViewDataBinding {

    public final ButterflyWingAnimation wingAnimation;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView actionText;
    public final View dividerView;

    /**
     * The constructor only stores the five view references it receives in the matching public
     * final fields.
     */
    protected TapToUnlockActionBinding(Object _bindingComponent, View _root, int _localFieldCount, ButterflyWingAnimation wingAnimation, TextView titleText, TextView subtitleText, TextView actionText, View dividerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.wingAnimation = wingAnimation;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionText = actionText;
        this.dividerView = dividerView;
    }
    @NonNull
    public static TapToUnlockActionBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component registered with DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static TapToUnlockActionBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast relies on the layout mapping to a TapToUnlockActionBinding subclass; otherwise
        // it throws a ClassCastException.
        return (TapToUnlockActionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_enable_taptounlock_action, root, attachToRoot, component);
    }
}
