package app.flow.ops

import pelvovio.EngageState

/** One step of a property manager fob's encoding. */
class PmFobResult(val step: EngageState)
