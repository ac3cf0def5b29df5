package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of the status view that the access point swipe layout includes (its always-invisible
 * thumb): the view itself, with no views of its own to look up.
 */
public final class AccessPointInfoBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private AccessPointInfoBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static AccessPointInfoBinding bind(@NonNull View rootView) {
        return new AccessPointInfoBinding(rootView);
    }
}
