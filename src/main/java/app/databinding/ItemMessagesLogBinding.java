/*
 * Declares typed handles for a list item laid out around a card: the card, an action image, four
 * text views including the time label, and a separator. The protected constructor receives those
 * views from a subclass that has already located them. The static inflate overloads create the
 * item from its layout resource, and the shorter one fills in the default binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class ItemMessagesLogBinding extends ViewDataBinding {
    @NonNull
    public final CardView cardView;
    @NonNull
    public final TextView firstTextView;
    @NonNull
    public final ImageView primaryActionView;
    @NonNull
    public final TextView secondTextView;
    @NonNull
    public final View separatorView;
    @NonNull
    public final TextView subtitleTextView;
    @NonNull
    public final TextView time;

    /**
     * The parameter order differs from the subclass's slot order, which passes slot 3 second and
     * slot 2 third; a new view has to be added in step on both sides.
     */
    protected ItemMessagesLogBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CardView cardView, TextView firstTextView, ImageView primaryActionView,
            TextView secondTextView, View separatorView, TextView subtitleTextView,
            TextView time) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.firstTextView = firstTextView;
        this.primaryActionView = primaryActionView;
        this.secondTextView = secondTextView;
        this.separatorView = separatorView;
        this.subtitleTextView = subtitleTextView;
        this.time = time;
    }

    @NonNull
    public static ItemMessagesLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemMessagesLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        // Inflates the item layout with the given root and attach flag and returns the binding
        // created for it.
        return ViewDataBinding.<ItemMessagesLogBinding>inflateInternal(inflater, R.layout.item_messages_log, root, attachToRoot, component);
    }
}
