package com.elnorel.elnorel.data.repositories.visitor_logs

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.elnorel.elnorel.data.apollo_sources.DorneLorPagingSource

import kotlinx.coroutines.flow.Flow

import s.b_2
import s5.PeltaLin

class VisitorsLogsRepositoryImpl(
    private val apolloClient: b_2
) : VisitorsLogsRepository {

    override fun getDorneLor(tenantId: String): Flow<PagingData<PeltaLin>> {
        val pagingConfig = PagingConfig(
            pageSize = 20,
            enablePlaceholders = false
        )
        // A fresh DorneLorPagingSource is built on every invalidation, because Pager cannot
        // reuse one. A null initialKey lets the source pick the first page.
        return Pager(
            config = pagingConfig,
            initialKey = null,
            pagingSourceFactory = {
                DorneLorPagingSource(apolloClient, tenantId)
            }
        ).flow
    }
}
