/*
 * Concrete binding for the MFA setup web layout whose root is a LinearLayout. It maps the back
 * icon and the WebView into slots 1 and 2 and passes them to the parent in that order. No
 * variables exist, so the dirty flag only marks a pending full rebind, which executeBindings
 * clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public class WebViewBinding extends MfaSetupWebBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Assigns backImageView to slot 1 and webview to slot 2; slot 0 is the root, giving a total of
     * 3.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    private final LinearLayout mboundView0;
    private long mDirtyFlags;

    static {
        WebViewBinding.sViewsWithIds.put(R.id.backImageView, 1);
        WebViewBinding.sViewsWithIds.put(R.id.webview, 2);
    }

    public WebViewBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // mapBindings fills the three-slot array by matching view IDs against sViewsWithIds.
        this(component, root, ViewDataBinding.mapBindings(component, root, 3, WebViewBinding.sIncludes, WebViewBinding.sViewsWithIds));
    }

    private WebViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes the parent's imageView and slot 2 its webView; both casts require the
        // layout's views to have those types.
        super(bindingComponent, root, 0, (ImageView) bindings[1], (WebView) bindings[2]);
        this.mDirtyFlags = -1;
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        this.mboundView0 = linearLayout;
        // Clears the root's tag before setRootTag tags the root with this binding.
        linearLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag and means a full rebind is pending.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * No variables are declared, so every ID is accepted and nothing is stored.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions, so a pass only clears the pending flag.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
