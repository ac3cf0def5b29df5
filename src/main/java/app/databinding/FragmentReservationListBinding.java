/*
 * Declares the view holder for the reservation list screen. It has ten final views: three filter
 * chips and their group, the list with its pull-to-refresh wrapper, loading and empty-state
 * layouts, and the count and empty texts. It has no variables or setters. Callers get an instance
 * through inflate, which relies on inflateInternal with the fragment_reservation_list layout
 * returning a concrete subclass.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnorel.elnorel.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public abstract class FragmentReservationListBinding extends ViewDataBinding {

    @NonNull
    public final Chip chipFilterAll;
    @NonNull
    public final Chip chipFilterPast;
    @NonNull
    public final LinearLayout layoutEmpty;
    @NonNull
    public final LinearLayout layoutLoading;
    @NonNull
    public final ChipGroup chipGroup;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final Chip chipFilterUpcoming;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final TextView textEmpty;
    @NonNull
    public final TextView textCount;

    /**
     * The parameter order must match what the concrete subclass passes. Several views share a type
     * (three Chips, two LinearLayouts, two TextViews), so swapped arguments would still compile
     * but point fields at the wrong views.
     */
    protected FragmentReservationListBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Chip chipFilterAll, Chip chipFilterPast, LinearLayout layoutEmpty, LinearLayout layoutLoading,
            ChipGroup chipGroup, RecyclerView recyclerView, Chip chipFilterUpcoming,
            SwipeRefreshLayout swipeRefresh, TextView textEmpty, TextView textCount) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chipFilterAll = chipFilterAll;
        this.chipFilterPast = chipFilterPast;
        this.layoutEmpty = layoutEmpty;
        this.layoutLoading = layoutLoading;
        this.chipGroup = chipGroup;
        this.recyclerView = recyclerView;
        this.chipFilterUpcoming = chipFilterUpcoming;
        this.swipeRefresh = swipeRefresh;
        this.textEmpty = textEmpty;
        this.textCount = textCount;
    }

    @NonNull
    public static FragmentReservationListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the full overload with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentReservationListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With attachToRoot false, the inflated view is not added to root. The cast relies on
        // inflateInternal producing this binding type for this layout.
        return (FragmentReservationListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_reservation_list, root, attachToRoot, bindingComponent);
    }
}
