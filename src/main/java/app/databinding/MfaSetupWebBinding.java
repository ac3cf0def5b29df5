/*
 * Declares the Data Binding contract for the MFA setup web screen, exposing an ImageView and a
 * WebView. Both inflate overloads load activity_mfa_setup_web with no parent and without
 * attaching, then cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class MfaSetupWebBinding extends ViewDataBinding {

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final WebView webView;

    protected MfaSetupWebBinding(Object bindingComponent, View root, int localFieldCount, ImageView imageView, WebView webView) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.webView = webView;
    }

    /**
     * Uses DataBindingUtil's default component, which may be null.
     */
    @NonNull
    public static MfaSetupWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes a null parent with attach false, so the returned root has no layout parent and is
     * suited to being set as an activity's content view. The cast requires the layout to be bound
     * to a subclass of this type.
     */
    @NonNull
    public static MfaSetupWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (MfaSetupWebBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_mfa_setup_web, null, false, component);
    }
}
