package okhttp3

import timing.Duration2
import httpcache.CacheControlHelper

/**
 * JvmName lets Java callers use noCache() rather than getNoCache(), and the same for the other
 * getters.
 */
class CacheControl(
  @get:JvmName("noCache") val noCache: Boolean,
  @get:JvmName("noStore") val noStore: Boolean,
  @get:JvmName("maxAgeSeconds") val maxAgeSeconds: Int,
  @get:JvmName("sMaxAgeSeconds") val sMaxAgeSeconds: Int,
  @get:JvmName("isPrivate") val isPrivate: Boolean,
  @get:JvmName("isPublic") val isPublic: Boolean,
  @get:JvmName("mustRevalidate") val mustRevalidate: Boolean,
  @get:JvmName("maxStaleSeconds") val maxStaleSeconds: Int,
  @get:JvmName("minFreshSeconds") val minFreshSeconds: Int,
  @get:JvmName("onlyIfCached") val onlyIfCached: Boolean,
  @get:JvmName("noTransform") val noTransform: Boolean,
  @get:JvmName("immutable") val immutable: Boolean,
  internal var headerValue: String?) {

    /**
     * Rendering is left to CacheControlHelper.
     */
    override fun toString() = CacheControlHelper.render(this)

  /**
   * Builds a `Cache-Control` request header.
   */
  class Builder {
    // These fields are internal so that CacheControlHelper can read and set them.
    internal var noCache: Boolean = false
    internal var noStore: Boolean = false
    // -1 marks a directive as unset. It is not a zero-second limit.
    internal var maxAgeSeconds = -1
    internal var maxStaleSeconds = -1
    internal var minFreshSeconds = -1
    internal var onlyIfCached: Boolean = false
    internal var noTransform: Boolean = false
    internal var immutable: Boolean = false

    /** Don't accept an unvalidated cached response. */
    fun noCache() = CacheControlHelper.noCache(this)

    /** Don't store the server's response in any cache. */
    fun noStore() = CacheControlHelper.noStore(this)

    /**
     * Accept cached responses that have exceeded their freshness lifetime by up to `maxStale`.
     *
     * @param maxStale a non-negative duration.
     */
    fun maxStale(maxStale: Long): Builder {
      val maxStaleSecondsLong = Duration2.inWholeSeconds(maxStale)
      // A negative duration throws IllegalArgumentException before any field changes.
      require(maxStaleSecondsLong >= 0) { "maxStale < 0: $maxStaleSecondsLong" }
      this.maxStaleSeconds = CacheControlHelper.clampToInt(maxStaleSecondsLong)
      // Returns the builder so calls can be chained.
      return this
    }

    /**
     * Only accept the response if it is in the cache.
     */
    fun onlyIfCached() = CacheControlHelper.onlyIfCached(this)

    fun build() = CacheControlHelper.build(this)
  }

  companion object {
    @JvmField
    val FORCE_NETWORK = CacheControlHelper.forceNetwork(this)

    @JvmField
    val FORCE_CACHE = CacheControlHelper.forceCache(this)

    /** Reads the cache control directives from [headers]. */
    fun parse(headers: Headers): CacheControl = CacheControlHelper.parse(this, headers)
  }

}
