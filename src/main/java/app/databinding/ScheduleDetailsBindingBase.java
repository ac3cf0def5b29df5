/*
 * Holds the nine views of the custom key schedule layout, so a concrete binding can fill in the
 * dates, times and messages. It declares no variables, so the subclass drives all updates. The
 * static inflate method creates it through the data-binding runtime with the default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

/**
 * Binding of the generate_key_custom layout: the start and end date and time of a custom key, its
 * duration message and its error. ScheduleDetailsBinding binds it.
 */
public abstract class ScheduleDetailsBindingBase extends ViewDataBinding {
    @NonNull
    public final Guideline guideline;
    @NonNull
    public final TextView endDateText;
    @NonNull
    public final TextView endTimeText;
    @NonNull
    public final TextView endTitleText;
    @NonNull
    public final TextView errorView;
    @NonNull
    public final TextView durationMessageText;
    @NonNull
    public final TextView startDateText;
    @NonNull
    public final TextView startTimeText;
    @NonNull
    public final TextView startTitleText;

    /**
     * The subclass passes the views in this positional order, and each one is kept as a final
     * field for the life of the binding.
     */
    protected ScheduleDetailsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            Guideline guideline, TextView endDateText, TextView endTimeText, TextView endTitleText,
            TextView errorView, TextView durationMessageText, TextView startDateText,
            TextView startTimeText, TextView startTitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideline = guideline;
        this.endDateText = endDateText;
        this.endTimeText = endTimeText;
        this.endTitleText = endTitleText;
        this.errorView = errorView;
        this.durationMessageText = durationMessageText;
        this.startDateText = startDateText;
        this.startTimeText = startTimeText;
        this.startTitleText = startTitleText;
    }

    /**
     * With attachToRoot true the view joins root. Otherwise root only shapes the layout
     * parameters, and a null root leaves the view detached with no parent parameters.
     */
    @NonNull
    public static ScheduleDetailsBindingBase inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ScheduleDetailsBindingBase>inflateInternal(inflater,
                R.layout.generate_key_custom, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
