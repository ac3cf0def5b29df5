package app.targets

/** Glide's request target, under the name that the image listeners give it. */
typealias ImageTarget<R> = com.bumptech.glide.request.target.Target<R>
