package app.image.request

import android.content.Context
import coil.request.Options

/** The application context of the request. */
val Options.application: Context
    get() = context.applicationContext
