package app.image.request

import android.content.Context
import coil.request.Options

/** The options of an image request that the `fetch` converters get: Coil's [Options]. */
typealias ImageOptions = Options

/** The application context of the request. */
val ImageOptions.application: Context
    get() = context.applicationContext
