package connection

/** A GATT connection's states, as the peripheral channel gives them (`PeripheralChannel.connection`). */
typealias GattSession = kotlinx.coroutines.flow.FlowCollector<*>
