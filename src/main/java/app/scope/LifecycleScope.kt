/*
 * Ties a Koin scope to a lifecycle owner: the scope is created for a component and closed when the
 * owner is destroyed, and closing it notifies the owner.
 */
package app.scope

import android.content.ComponentCallbacks
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.koin.android.ext.android.getKoin
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.component.getScopeId
import org.koin.core.component.getScopeName
import org.koin.core.scope.Scope
import org.koin.core.scope.ScopeCallback

fun ComponentCallbacks.attachScope(owner: LifecycleOwner): Scope =
    getKoin().createScope(scopeId = getScopeId(), qualifier = getScopeName(), source = this).also { scope ->
        scope.registerCallback(object : ScopeCallback {
            override fun onScopeClose(scope: Scope) {
                (owner as AndroidScopeComponent).onCloseScope()
            }
        })
        owner.closeScopeOnDestroy(scope)
    }

fun LifecycleOwner.closeScopeOnDestroy(scope: Scope) =
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            // Closing here triggers the onScopeClose callback registered in attachScope.
            scope.close()
        }
    })
