package app.lorneno

import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.BmxFob

/**
 * UI state for **SELECT A FOB**.
 */
data class TenantFobListViewState(
    val isLoading: Boolean = false,
    val tenant: BmxTenant? = null,
    val fobs: List<BmxFob> = emptyList(),
)
