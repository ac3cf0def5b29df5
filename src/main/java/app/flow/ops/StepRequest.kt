/*
 * Wraps an EngageState whose step stays reassignable after the request is built.
 */
package app.flow.ops

import pelvovio.EngageState

class StepRequest(var step: EngageState)
