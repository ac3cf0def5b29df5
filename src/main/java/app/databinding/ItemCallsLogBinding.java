/*
 * Gives typed access to the title, icon, subtitle, time and guideline views of one calls-log list
 * item. Callers create it through the inflate methods, usually with the list's parent ViewGroup
 * and attachToRoot false, so the list widget attaches the row itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class ItemCallsLogBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.ImageView icon;
    /**
     * Guideline is a ConstraintLayout positioning helper that is not drawn; it is exposed so code
     * can read or move the line the item's views are constrained to.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideline;
    @NonNull
    public final android.widget.TextView subtitle;
    @NonNull
    public final android.widget.TextView time;

    /**
     * Stores the view references resolved by the data binding runtime. The local field count is
     * passed through unchanged to the base class.
     */
    protected ItemCallsLogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView title, android.widget.ImageView icon, androidx.constraintlayout.widget.Guideline guideline
        , android.widget.TextView subtitle, android.widget.TextView time) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
        this.icon = icon;
        this.guideline = guideline;
        this.subtitle = subtitle;
        this.time = time;
    }
    @NonNull
    public static ItemCallsLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemCallsLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Casting to ItemCallsLogBinding relies on the runtime having registered a subclass of
        // this type for item_calls_log.
        return (ItemCallsLogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_calls_log, root, attachToRoot, component);
    }
}
