/*
 * Declares the view holder for the door activity viewer screen: four non-null views plus a
 * nullable doorRelease variable that a subclass fills in through setDoorRelease. Both inflate
 * overloads end in inflateInternal with the fragment_door_activity_viewer layout; the short
 * overload only supplies DataBindingUtil's default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxDoorRelease;
import com.github.chrisbanes.photoview.PhotoView;

public abstract class DoorActivityViewerBinding extends ViewDataBinding {

    /**
     * Starts as null; it is protected so that a subclass can write it.
     */
    @Nullable
    protected BmxDoorRelease doorRelease;

    @NonNull
    public final TextView textTitle;

    @NonNull
    public final PhotoView photoView;

    @NonNull
    public final TextView textStatus;

    @NonNull
    public final Toolbar toolbar;

    protected DoorActivityViewerBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView textTitle, PhotoView photoView, TextView textStatus, Toolbar toolbar) {
        // _localFieldCount tells the base class how many observable fields to track.
        super(_bindingComponent, _root, _localFieldCount);
        this.textTitle = textTitle;
        this.photoView = photoView;
        this.textStatus = textStatus;
        this.toolbar = toolbar;
    }

    @NonNull
    public static DoorActivityViewerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DoorActivityViewerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only if inflateInternal returns a binding of this type for this layout.
        // root and attachToRoot pass through unchanged.
        return (DoorActivityViewerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_door_activity_viewer, root, attachToRoot, bindingComponent);
    }

    public abstract void setDoorRelease(@Nullable BmxDoorRelease doorRelease);
}
