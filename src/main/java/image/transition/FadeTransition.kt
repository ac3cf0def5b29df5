/*
 * Builds fade parameters from the target's current drawable and the result's drawable, then hands
 * them to the target's success or error display. The nested Factory chooses a fade only for
 * successful results that did not come from the memory cache, and uses the NONE factory for all
 * others.
 */
package image.transition

import coil.decode.DataSource
import image.fade.FadeParams
import image.result.ActivityDeliveryPassBinding
import image.result.ErrorBinding
import image.result.SuccessBinding

/**
 * A [Transition] that fades between the start and end drawables of an image request.
 *
 * @param durationMillis The duration of the animation in milliseconds.
 */
class FadeTransition(
  private val target: TransitionTarget,
  private val request: ActivityDeliveryPassBinding,
  val durationMillis: Int,
  val fadeStart: Boolean,
) : Transition {
  init {
    require(durationMillis > 0) { "durationMillis must be > 0." }
  }

  override fun transition() {
    // preferExactIntrinsicSize is false only for a sampled success result. Errors and unsampled
    // successes keep it true.
    val params =
      FadeParams(
        previousDrawable = target.drawable,
        drawable = request.drawable,
        key = request.request.memoryCacheKey,
        durationMillis = durationMillis,
        preferExactIntrinsicSize = request !is SuccessBinding || !request.isSampled,
        fadeStart = fadeStart,
      )
    // A result that is neither a SuccessBinding nor an ErrorBinding matches no branch, so nothing
    // is shown.
    when (request) {
      is SuccessBinding -> target.showSuccess(params)
      is ErrorBinding -> target.showError(params)
    }
  }

  class Factory(
    private val durationMillis: Int = 100,
    private val fadeStart: Boolean = false,
  ) : Transition.Factory {
    init {
      require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun create(
      target: TransitionTarget,
      result: ActivityDeliveryPassBinding
    ): Transition {
      if (result !is SuccessBinding) return Transition.Factory.NONE.create(target, result)

      // Memory-cache hits go to NONE instead of a fade. Every other data source gets a
      // FadeTransition.
      return when (result.dataSource) {
        DataSource.MEMORY_CACHE -> Transition.Factory.NONE.create(target, result)
        else -> FadeTransition(target, result, durationMillis, fadeStart)
      }
    }

    override fun equals(other: Any?) =
      this === other ||
        other is Factory &&
          durationMillis == other.durationMillis &&
          fadeStart == other.fadeStart

    /**
     * Uses the same two fields that equals compares. For example, the defaults 100 and false give
     * 31 * 100 + 1237 = 4337.
     */
    override fun hashCode() = 31 * durationMillis + fadeStart.hashCode()
  }
}
