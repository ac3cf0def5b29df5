/*
 * Shows the selected unit's door release entries in a swipe-to-refresh list that loads more rows
 * as the user scrolls near the end, and lets the user select rows to delete them. The view model
 * does all loading and deleting. The fragment observes the view model's door list state, its
 * loading flag and its one-shot action events, and passes each one to the adapter, the footer
 * spinner, or a toast or snackbar. Loading starts only when the tenants list arrives from the
 * GraphQL helper, and that list is passed along on every reload and page request. A multi-choice
 * action mode tints the status bar of a hosting TabActivity and restores it on exit.
 */
package com.elnorel.elnorel.legacy.recent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.api.Door;
import com.elnorel.elnorel.api.User;
import com.elnorel.elnorel.domain.model.BmxTenant;
import com.elnorel.elnorel.legacy.activities.TabActivity;
import com.elnorel.elnorel.legacy.recent.access.viewmodel.DoorAction;
import com.elnorel.elnorel.legacy.recent.access.viewmodel.DoorListState;
import com.elnorel.elnorel.legacy.recent.access.viewmodel.DoorViewModel;
import com.elnorel.elnorel.utils.AnalyticsTracker2;
import com.elnorel.elnorel.utils.Event;
import com.elnorel.elnorel.utils.JavaGraphQLHelper;
import com.elnorel.elnorel.utils.Logger2;
import com.elnorel.elnorel.utils.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapters.DoorAdapter;
import injection.AppInjector;

/**
 * Serves as its own swipe-refresh, item-click and item-long-click listener, all wired up in
 * onCreateView.
 */
public class DoorFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, ListView.OnItemLongClickListener {
    private ListView listView;
    private TextView emptyText;
    private View progressBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read right after the injection call in onCreateView to build the view model, so that call
     * must come first.
     */
    DoorViewModel.Factory viewModelFactory;
    private DoorViewModel viewModel;
    /**
     * Set while the multi-choice delete mode is open and cleared when it ends, so finishActionMode
     * can close it from outside.
     */
    private ActionMode mActionMode;
    /**
     * Status bar color of the host activity, saved when the delete mode opens and put back when it
     * closes.
     */
    private int savedStatusBarColor;
    private DoorAdapter adapter;
    /**
     * Progress row attached below the list while the view model reports loading.
     */
    private View footerView;

    /**
     * Supplies the tenants LiveData and the load call used in onViewCreated.
     */
    JavaGraphQLHelper graphQLHelper;

    /**
     * Empty until the helper's tenants arrive; passed to every reload and next-page request.
     */
    @NonNull
    private List<BmxTenant> tenants = Collections.emptyList();

    /**
     * Latch that keeps checkLoadMore from asking for another page on every scroll callback while
     * the list stays near its end.
     */
    private boolean isLoadingMore = false;

    /**
     * Through showEmptyView this also hides the progress bar and stops the refresh spinner before
     * swipe-to-refresh is re-enabled.
     */
    private void enableRefresh() {
        showEmptyView();
        if (refreshLayout != null && !refreshLayout.isEnabled()) {
            refreshLayout.setEnabled(true);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
    }


    private void loadDoors() {
        // Without a selected unit there is nothing to load, so the request is dropped and the
        // spinner and progress bar are cleared instead.
        if (User.Companion.getSelectedUnit() == null) {
            Logger2.log("DoorLogsFragment/updateDoorLogs: ", "Ignore request, no related units");
            enableRefresh();
            return;
        }
        viewModel.loadDoorReleases(tenants);
    }

    /**
     * Appends only doors that the adapter does not already hold, found by getPosition returning
     * -1. The list is redrawn once, and only when at least one door was added; null or empty input
     * changes nothing.
     */
    private void addNewDoors(List<Door> doors) {
        if (doors != null && doors.size() > 0) {
            int addCount = 0;
            for (Door call : doors) {
                if (adapter.getPosition(call) == -1) {
                    adapter.add(call);
                    addCount++;
                }
            }
            if (addCount > 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for the next page when the last visible row is within three rows of the end. With 20
     * rows, first visible 14 and 4 visible, the last index is 18 and 20 - 18 = 2, so a page is
     * requested.
     */
    private void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter == null) {
            return;
        }
        // Nothing to page through while the list is empty
        if (totalItemCount < 1) {
            return;
        }

        int lastItem = firstVisibleItem + visibleItemCount;
        boolean endReached = (totalItemCount - lastItem) <= 3;

        if (endReached) {
            if (!isLoadingMore) {
                // The latch is set before the network check, so while offline no page is requested
                // until the user scrolls more than three rows away from the end and back.
                isLoadingMore = true;
                if (NetworkUtils.isNetworkAvailable(getActivity()) && adapter.getCount() > 0) {
                    viewModel.loadNextPage(tenants);
                }
            }
        } else {
            // Scrolling back out of the last three rows re-arms the latch.
            isLoadingMore = false;
        }
    }

    private void showEmptyView() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (emptyText != null) {
            // The empty text is made visible here, but the list's empty view root, set in
            // onCreateView, is shown by the ListView only when the adapter is empty.
            emptyText.setVisibility(View.VISIBLE);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void handleActionState(Event<DoorAction> event) {
        DoorAction action = event.getContent();
        // One-shot view model events are dropped while the fragment has no activity.
        if (getActivity() != null) {
            if (action instanceof DoorAction.ErrorAction) {
                Toast.makeText(getActivity(), getString(R.string.error)
                        + ", " + getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            } else if (action instanceof DoorAction.RemoveAction) {
                DoorAction.RemoveAction removeAction = (DoorAction.RemoveAction) action;
                // Each door is removed from the adapter, then a snackbar shows the count; three
                // doors give "3 " followed by the removed string.
                for (Door deleteCall : removeAction.getDoors()) {
                    adapter.remove(deleteCall);
                }
                adapter.notifyDataSetChanged();
                Snackbar
                        .make(listView, removeAction.getDoors().size() + " "
                                + getString(R.string.door_fragment_removed), Snackbar
                                .LENGTH_SHORT)
                        .show();
            } else if (action instanceof DoorAction.RemoveAllAction) {
                adapter.clear();
                adapter.notifyDataSetChanged();

                Snackbar
                        .make(listView, getString(R.string.door_fragment_all_rows_removed),
                                Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void handleDoorsState(DoorListState viewState) {
        // An empty state leaves the adapter untouched unless shouldClear is set; a non-empty one
        // also re-enables swipe-to-refresh.
        if (viewState.getDoors().isEmpty()) {
            showEmptyView();
        } else {
            enableRefresh();
        }
        // Clearing before adding lets a fresh load replace the rows instead of merging with them,
        // since addNewDoors only appends.
        if (viewState.shouldClear()) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        addNewDoors(viewState.getDoors());
    }

    /**
     * Driven by the view model's loading flag, so the footer spinner shows under the list during a
     * load.
     */
    private void setFooterVisible(Boolean visible) {
        if (visible) {
            listView.addFooterView(footerView);
        } else {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Each tenants emission stores the list and starts a fresh load; unlike loadDoors, this does
     * not check for a selected unit.
     */
    private void setTenants(List tenants) {
        this.tenants = tenants;
        viewModel.loadDoorReleases(tenants);
    }

    public static DoorFragment newInstance() {
        return new DoorFragment();
    }

    private void observeActions() {
        viewModel.getResults().observe(getViewLifecycleOwner(), this::handleActionState);
    }

    /**
     * Bound to the view lifecycle, so updates stop when the view is destroyed and resume with a
     * new view.
     */
    private void observeViewModel() {
        viewModel.getDoorsState().observe(getViewLifecycleOwner(), this::handleDoorsState);
        viewModel.getIsLoading().observe(getViewLifecycleOwner(), this::setFooterVisible);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the returned view is attached by the fragment machinery.
        View view = inflater.inflate(R.layout.listview_with_empty_view, null);

        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        listView = view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view_root));

        emptyText = view.findViewById(R.id.empty_view_text);
        emptyText.setText(R.string.door_fragment_empty_view_door_releases);
        progressBar = view.findViewById(R.id.empty_view_progress_bar);

        final Context context = inflater.getContext();
        // In modal multi-choice mode, checking rows opens an action mode whose listener keeps the
        // title count current and handles deletion.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                  boolean checked) {
                boolean hasCheckedItem = listView.getCheckedItemCount() > 0;

                // Unchecking the last row closes the mode.
                if (!hasCheckedItem && mode != null) {
                    mode.finish();
                }
                if (mode != null) {
                    mode.setTitle(String.valueOf(listView.getCheckedItemCount()) + " " +
                            getString(R.string.door_fragment_selected));
                }
                // Redraws so the adapter can show the new checked state.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_main_calls_delete, menu);
                mActionMode = mode;
                if (getActivity() instanceof TabActivity) {
                    TabActivity activity = (TabActivity) getActivity();
                    Window window = activity.getWindow();
                    // Saved before tinting so onDestroyActionMode can restore it.
                    savedStatusBarColor = window.getStatusBarColor();
                    window.setStatusBarColor(ContextCompat.getColor(activity, R.color._843237));
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                menu.findItem(R.id.action_delete)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        SparseBooleanArray checkedPositions = listView
                                .getCheckedItemPositions();
                        List<Door> doorsToDelete = new ArrayList<>(checkedPositions.size());

                        // Checked positions are walked from the highest key to the lowest. Entries
                        // with a false value are rows that were unchecked, and positions at or
                        // past the adapter count, such as the footer row, are skipped.
                        for (int i = checkedPositions.size() - 1; i >= 0; i--) {
                            if (checkedPositions.valueAt(i)) {
                                int position = checkedPositions.keyAt(i);
                                if (position < adapter.getCount()) {
                                    doorsToDelete.add(adapter.getItem(position));
                                }
                            }
                        }

                        // Choices are cleared and the mode is closed before the view model is
                        // asked to delete. The rows leave the adapter only when the resulting
                        // RemoveAction event arrives.
                        listView.clearChoices();
                        if (mode != null) {
                            mode.finish();
                        }
                        viewModel.deleteDoors(doorsToDelete);
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
                if (getActivity() instanceof TabActivity) {
                    Window window = ((TabActivity) getActivity()).getWindow();
                    window.setStatusBarColor(savedStatusBarColor);
                }
            }
        });

        adapter = new DoorAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Each scroll callback checks whether the next page should load.
                checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        footerView = inflater.inflate(R.layout.listview_footer_progress, null);
        // Must run before the ViewModelProvider call, which reads viewModelFactory.
        AppInjector.getInstance().getComponent().inject(this);
        // Scoped to this fragment, so the same view model survives the view being recreated.
        viewModel = new ViewModelProvider(this, viewModelFactory)
                .get(DoorViewModel.class);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
        // Positions at or past the adapter count belong to the footer row and open nothing.
        if (position >= adapter.getCount()) {
            return;
        }
        Intent intent = new Intent(getContext(), DoorViewerActivity.class);
        // The door goes in as an extra that DoorViewerActivity reads back with
        // getSerializableExtra.
        intent.putExtra(DoorViewerActivity.PARCEL_DOOR, adapter.getItem(position));
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long id) {
        return true;
    }

    @Override
    public void onRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        loadDoors();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker2.trackScreen("Activity - Access", getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress bar stays up until the first door state, or an aborted load, hides it.
        showProgress();
        observeViewModel();
        observeActions();
        // Loading is started by setTenants each time tenants are delivered, so the door list waits
        // for loadTenants.
        graphQLHelper.getTenants().observe(getViewLifecycleOwner(), this::setTenants);
        graphQLHelper.loadTenants();
    }

    /** Deletes all door logs if the list has any. */
    public void refreshIfNotEmpty() {
        if (adapter == null) {
            return;
        }
        if (adapter.getCount() == 0) {
            return;
        }
        // The adapter itself is cleared later, when the resulting RemoveAllAction event reaches
        // handleActionState.
        viewModel.deleteAllDoors();
    }

    /** Closes the actionMode if it's opened. */
    public void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

}
