package com.elnorel.elnorel.feature.vehicles.vehicle_editor

/**
 * Reference to [PribeRioViewModel.onEvent], used as the screen's UI event callback.
 */
@Suppress("FunctionName")
internal fun HandleUiEventReference(viewModel: PribeRioViewModel) =
    viewModel::onEvent
