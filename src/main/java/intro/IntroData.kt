/*
 * Mutable holder for one intro slide's title, description and image.
 */
package intro

data class IntroData(
    var title: String? = null,
    var description: String? = null,
    var imageResource: Int? = null
)
