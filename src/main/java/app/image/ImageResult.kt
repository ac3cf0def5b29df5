package app.image

/** Represents a partial or complete image. */
sealed class ImageResult
