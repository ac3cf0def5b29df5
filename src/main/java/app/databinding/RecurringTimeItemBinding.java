/*
 * Abstract binding for item_recurring_time, holding a title text, a subtitle text, a guideline and
 * the RecurringAccessTime to display. The static inflate methods create the concrete subclass
 * through the data binding library; the three-argument form supplies the default component.
 * setRecurringTime is left for that subclass to implement.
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

import app.schedule.RecurringAccessTime;

import com.elnorel.elnorel.R;

public abstract class RecurringTimeItemBinding extends ViewDataBinding {

    public final Guideline guideline;
    public final TextView subtitleText;
    public final TextView titleText;
    protected RecurringAccessTime mRecurringTime;

    /**
     * Only the view references are stored here; mRecurringTime stays null until a subclass sets
     * it.
     */
    protected RecurringTimeItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText, Guideline guideline, TextView subtitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.guideline = guideline;
        this.subtitleText = subtitleText;
    }
    public abstract void setRecurringTime(@Nullable RecurringAccessTime recurringTime);
    @NonNull
    public static RecurringTimeItemBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes on the default component registered with DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RecurringTimeItemBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast relies on item_recurring_time mapping to a RecurringTimeItemBinding subclass;
        // any other mapping throws a ClassCastException here.
        return (RecurringTimeItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_recurring_time, root, attachToRoot, component);
    }
}
