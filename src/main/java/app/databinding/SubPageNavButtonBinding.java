/*
 * Declares the Data Binding contract for the sub-page navigation button layout: a card with an
 * icon, a title, a subtitle, a divider and a guideline. Four nullable bindable values, icon,
 * subtitle, title and selected, are held in protected fields and set through abstract setters
 * implemented by a subclass. The inflate overloads load sub_page_nav_button through
 * ViewDataBinding.inflateInternal and cast the result.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.card.MaterialCardView;

public abstract class SubPageNavButtonBinding extends ViewDataBinding {

    @NonNull
    public final MaterialCardView cardView;

    @NonNull
    public final View dividerView;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView iconImageView;

    @NonNull
    public final TextView subtitleTextView;

    @NonNull
    public final TextView titleTextView;

    /**
     * Backing field for the icon variable; null until set.
     */
    @Nullable
    protected Drawable icon;

    @Nullable
    protected String subtitle;

    @Nullable
    protected String title;

    /**
     * Boxed so that "unset" (null) can be told apart from false; binding logic must handle all
     * three states.
     */
    @Nullable
    protected Boolean selected;

    /**
     * Stores views that the subclass has already located; the superclass records the component,
     * the root and the observed local field count.
     */
    protected SubPageNavButtonBinding(Object bindingComponent, View root, int localFieldCount, MaterialCardView cardView, ImageView iconImageView, TextView titleTextView, Guideline guideline, TextView subtitleTextView, View dividerView) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.iconImageView = iconImageView;
        this.titleTextView = titleTextView;
        this.guideline = guideline;
        this.subtitleTextView = subtitleTextView;
        this.dividerView = dividerView;
    }

    /**
     * Accepts null as well as true and false.
     */
    public abstract void setSelected(@Nullable Boolean selected);

    public abstract void setIcon(@Nullable Drawable drawable);

    public abstract void setSubtitle(@Nullable String subtitle);

    public abstract void setTitle(@Nullable String title);

    /**
     * Uses DataBindingUtil's default component, which may be null.
     */
    @NonNull
    public static SubPageNavButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SubPageNavButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Attaches to root only when attachToRoot is true. The cast requires sub_page_nav_button
        // to be bound to a subclass of this type.
        return (SubPageNavButtonBinding) ViewDataBinding.inflateInternal(inflater, R.layout.sub_page_nav_button, root, attachToRoot, component);
    }
}
