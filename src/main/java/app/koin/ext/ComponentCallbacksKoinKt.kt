/*
 * Uses the receiver's getKoin when it is ns.a_2, else os.b_2.instance.get().
 */
package app.koin.ext

import android.content.ComponentCallbacks

fun ComponentCallbacks.getKoinOrGlobal(): ms.a_2{
    return when (this) {
        is ns.a_2 -> this.getKoin()
        else -> os.b_2.instance.get()
    }
}
