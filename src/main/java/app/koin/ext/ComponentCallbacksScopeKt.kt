/*
 * Resolves a Scope for a ComponentCallbacks receiver.
 */
package app.koin.ext

import android.content.ComponentCallbacks
import component.ScopeOwner
import org.koin.core.scope.Scope

fun ComponentCallbacks.getComponentScope(): Scope?{
    // This check runs first, so a receiver that is also ns.a_2 gets its own scope rather than a
    // root scope.
    if (this is ScopeOwner ) {
        return this.scope
    } else if (this is ns.a_2) {
        return this.getKoin().scopeRegistry.rootScope
    } else {
        return os.b_2.instance.get().scopeRegistry.rootScope
    }
}
