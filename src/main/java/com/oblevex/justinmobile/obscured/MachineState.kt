package com.oblevex.justinmobile.obscured

/** A state of the SDK's state machines: [State2], under the name that its enums give it. */
typealias MachineState = State2
