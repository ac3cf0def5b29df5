/*
 * Binds the web view bottom sheet layout: a LinearLayout root holding a back image, a progress bar
 * and a WebView. inflate builds it detached, adds it to the parent on request and calls bind,
 * which finds the three children by id and throws, naming the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elnorel.elnorel.R;

public final class WebviewBottomSheetBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView backImageView;
    public final ProgressBar progressBar;
    public final WebView webview;

    private WebviewBottomSheetBinding(LinearLayout rootView, ImageView backImageView, ProgressBar progressBar,
            WebView webview) {
        this.rootView = rootView;
        this.backImageView = backImageView;
        this.progressBar = progressBar;
        this.webview = webview;
    }

    // Looks up each required child in turn; the id of the first missing one is reported.
    public static WebviewBottomSheetBinding bind(View view) {
        // Example: if backImageView is found but progressBar is not, the inner checks are skipped
        // and the message names progressBar.
        int id = R.id.backImageView;
        ImageView backImageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (backImageView != null) {
            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (progressBar != null) {
                id = R.id.webview;
                WebView webview = (WebView) ViewBindings.findChildViewById(view, id);
                if (webview != null) {
                    // The root itself becomes rootView after a cast to LinearLayout, made only
                    // once all three children exist.
                    return new WebviewBottomSheetBinding((LinearLayout) view, backImageView, progressBar, webview);
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static WebviewBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps inflate returning the new view instead of parent, which bind needs
        // as its argument.
        View view = inflater.inflate(R.layout.fragment_webview_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
