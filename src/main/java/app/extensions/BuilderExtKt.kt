/*
 * Runs block, if any, on a().f(), then calls b().g, b().h or b().i with a() depending on the
 * builder's state, and returns the receiver.
 */
package app.extensions

import koin.definition.b_2
import koin.definition.d
import app.di3.f_2

fun d<*>.configure(block: ((b_2<*>) -> Unit)?): d<*> {
    if (block != null) {
        val builder = this.a().f()
        val oldQualifier = builder.e()
        block(builder)
        if (builder.e() != oldQualifier) {
            b().g(a())
        }
        if (!builder.g().isEmpty()) {
            b().h(a())
        }
        if (builder.h() && a() is f_2<*>) {
            b().i(a() as f_2<*>)
        }
    }

    return this
}
