/*
 * Declares the two views of the building selector layout for use with the data binding runtime.
 * inflateInternal inflates R.layout.building_selector_view, creates the concrete binding and casts
 * it to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.elnorel.R;

public abstract class BuildingSelectorViewBinding extends ViewDataBinding {
    public final RecyclerView buildingRecyclerView;
    public final FrameLayout selectorTopSheet;

    protected BuildingSelectorViewBinding(Object bindingComponent, View root, int localFieldCount,
            RecyclerView buildingRecyclerView, FrameLayout selectorTopSheet) {
        super(bindingComponent, root, localFieldCount);
        this.buildingRecyclerView = buildingRecyclerView;
        this.selectorTopSheet = selectorTopSheet;
    }

    public static BuildingSelectorViewBinding inflate(LayoutInflater inflater) {
        // Uses the default binding component, which is null unless the app set one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static BuildingSelectorViewBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // Passes a null parent and false for attach, so the returned root has no parent and the
        // caller must add it.
        return (BuildingSelectorViewBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.building_selector_view, null, false, bindingComponent);
    }
}
