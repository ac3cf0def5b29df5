/*
 * Declares a call history store keyed by filter: callers clear it, check whether history exists,
 * add, set or update entries, and observe them as LiveData.
 */
package app.calls.history;

import androidx.lifecycle.LiveData;

import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallHistoryFilter;

import java.util.List;

public interface CallHistoryStore {

    public void clearCalls();

    public boolean hasHistory(CallHistoryFilter filter);

    public void addCalls(CallHistoryFilter filter, List calls);

    public void updateCalls(List source, CallHistoryFilter filter, List target);

    public void setCalls(CallHistoryFilter filter, List calls);

    public LiveData observeCalls(CallHistoryFilter filter);
}
