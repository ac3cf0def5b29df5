package app.calls

import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallHistoryFilter

/**
 * A simple holder wrapping a [CallHistoryFilter].
 *
 * @property filter the wrapped [CallHistoryFilter]
 */
public class CallHistoryFilterHolder(public val filter: CallHistoryFilter)
