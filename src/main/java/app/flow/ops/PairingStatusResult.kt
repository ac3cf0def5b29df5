package app.flow.ops

import pelvovio.PelvoVioModel

/** A lock's pairing status as the partner SDK's check reports it. */
class PairingStatusResult(val lockModel: PelvoVioModel)
