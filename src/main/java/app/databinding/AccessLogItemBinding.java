/*
 * Holds typed references to the views of the item_access_log layout and creates them through the
 * data-binding inflater. Both static inflate methods end in ViewDataBinding.inflateInternal, and
 * the three-argument form fills in the default binding component. The five view fields are final
 * and set once in the constructor, so a subclass must supply every view when it calls super.
 * TimelineItemBinding in this document is one subclass that does so.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public abstract class AccessLogItemBinding extends ViewDataBinding {

    public final TextView title;

    public final ImageView icon;

    public final Guideline guideline;

    public final TextView description;

    public final TextView timestamp;

    protected AccessLogItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   TextView title, ImageView icon, Guideline guideline,
                                   TextView description, TextView timestamp) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
        this.icon = icon;
        this.guideline = guideline;
        this.description = description;
        this.timestamp = timestamp;
    }

    public static AccessLogItemBinding inflate(LayoutInflater inflater,
                                               ViewGroup root, boolean attachToRoot) {
        // Delegates with whatever component was set through DataBindingUtil.setDefaultComponent,
        // if any.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static AccessLogItemBinding inflate(LayoutInflater inflater,
                                               ViewGroup root, boolean attachToRoot,
                                               Object component) {
        return ViewDataBinding.<AccessLogItemBinding>inflateInternal(
                inflater, R.layout.item_access_log, root, attachToRoot, component);
    }
}
