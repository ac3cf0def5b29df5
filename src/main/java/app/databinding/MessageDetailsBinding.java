/*
 * Declares the Data Binding contract for the message details screen. It exposes final references
 * to a toolbar with a close icon, a separator, date, title, subtitle and message texts, and a
 * content image. No bindable variables are declared here. The inflate overloads load
 * fragment_message_details through ViewDataBinding.inflateInternal and cast the result to this
 * type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class MessageDetailsBinding extends ViewDataBinding {

    @NonNull
    public final ImageView closeImageView;

    @NonNull
    public final ImageView contentImageView;

    @NonNull
    public final TextView dateTextView;

    @NonNull
    public final TextView messageTextView;

    @NonNull
    public final View separatorView;

    @NonNull
    public final TextView subtitleTextView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final FrameLayout toolbar;

    /**
     * Stores views that the subclass has already pulled out of the inflated hierarchy. The
     * superclass records the component, the root and the observed local field count.
     */
    protected MessageDetailsBinding(Object bindingComponent, View root, int localFieldCount, ImageView closeImageView, ImageView contentImageView, TextView dateTextView, TextView messageTextView, View separatorView, TextView subtitleTextView, TextView titleTextView, FrameLayout toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.closeImageView = closeImageView;
        this.contentImageView = contentImageView;
        this.dateTextView = dateTextView;
        this.messageTextView = messageTextView;
        this.separatorView = separatorView;
        this.subtitleTextView = subtitleTextView;
        this.titleTextView = titleTextView;
        this.toolbar = toolbar;
    }

    /**
     * Uses DataBindingUtil's default component, which may be null.
     */
    @NonNull
    public static MessageDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Attaches to root only when attachToRoot is true. The cast requires fragment_message_details
     * to be bound to a subclass of this type.
     */
    @NonNull
    public static MessageDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (MessageDetailsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_message_details, root, attachToRoot, component);
    }
}
