package app.device.session

/** The connection state that a Unite lock reports to its observer: the GATT connection's status. */
typealias ChannelStatus2 = state.ConnectionStatus
