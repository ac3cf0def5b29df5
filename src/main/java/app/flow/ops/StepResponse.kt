/*
 * Wraps an EngageState read-only, unlike the request, whose step can change.
 */
package app.flow.ops

import pelvovio.EngageState

class StepResponse(val step: EngageState)
