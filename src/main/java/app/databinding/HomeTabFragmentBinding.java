/*
 * Holds typed references to every view of the home tab layout for use with the data binding
 * runtime. The layout has Compose-hosted cards, an access point list, a search box, a refresh
 * container and a no-internet group. Both inflate overloads route through inflateInternal with the
 * fragment_home_tab layout, which builds the tree and creates the concrete binding. The fields are
 * set once in the constructor and never change. The shorter overload only adds the default binding
 * component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnorel.elnorel.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public abstract class HomeTabFragmentBinding extends ViewDataBinding {
    public final MaterialCardView accessPointsCardContainer;
    public final ComposeView allowLocationCardComposeView;
    public final ComposeView bannerComposeView;
    public final MaterialButton buildingContactButton;
    public final Button buttonSettings;
    public final NestedScrollView container;
    public final CoordinatorLayout coordinatorLayout;
    public final ComposeView fetchingLocationCardComposeView;
    public final TextView labelEdit;
    public final TextView labelMyAccess;
    public final TextView labelNoItems;
    public final ProgressBar loadingProgress;
    /**
     * A constraint-layout Group: setting its visibility applies to every view it references.
     */
    public final Group noInternetGroup;
    public final RecyclerView rvAccessPoints;
    public final SearchView searchBox;
    public final ComposeView shortcutsComposeView;
    /**
     * Held only as a plain View, so callers needing a specific type must cast it.
     */
    public final View snack;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final TextView tvInternetError;

    protected HomeTabFragmentBinding(Object bindingComponent, View root, int localFieldCount,
            MaterialCardView accessPointsCardContainer, ComposeView allowLocationCardComposeView,
            ComposeView bannerComposeView, MaterialButton buildingContactButton, Button buttonSettings,
            NestedScrollView container, CoordinatorLayout coordinatorLayout,
            ComposeView fetchingLocationCardComposeView, TextView labelEdit, TextView labelMyAccess,
            TextView labelNoItems, ProgressBar loadingProgress, Group noInternetGroup, RecyclerView rvAccessPoints,
            SearchView searchBox, ComposeView shortcutsComposeView, View snack, SwipeRefreshLayout swipeRefreshLayout,
            TextView tvInternetError) {
        // localFieldCount is the number of observable fields the subclass tracks; the concrete
        // binding passes 0.
        super(bindingComponent, root, localFieldCount);
        this.accessPointsCardContainer = accessPointsCardContainer;
        this.allowLocationCardComposeView = allowLocationCardComposeView;
        this.bannerComposeView = bannerComposeView;
        this.buildingContactButton = buildingContactButton;
        this.buttonSettings = buttonSettings;
        this.container = container;
        this.coordinatorLayout = coordinatorLayout;
        this.fetchingLocationCardComposeView = fetchingLocationCardComposeView;
        this.labelEdit = labelEdit;
        this.labelMyAccess = labelMyAccess;
        this.labelNoItems = labelNoItems;
        this.loadingProgress = loadingProgress;
        this.noInternetGroup = noInternetGroup;
        this.rvAccessPoints = rvAccessPoints;
        this.searchBox = searchBox;
        this.shortcutsComposeView = shortcutsComposeView;
        this.snack = snack;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvInternetError = tvInternetError;
    }

    public static HomeTabFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Unlike the overloads of some other bindings here, this one has no parent-less form, so
        // callers always pass root and attachToRoot.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static HomeTabFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            Object bindingComponent) {
        // When attachToRoot is true, the inflated view is added to root; either way, a non-null
        // root supplies layout params.
        return (HomeTabFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_home_tab, root,
                attachToRoot, bindingComponent);
    }
}
