/*
 * Holds the current tenant for the whole process and calls registered listeners with it. Listeners
 * get the current value once when added and again after every setTenant. clearTenant sets null
 * without notifying anyone. All public access is synchronized, so listeners run while the lock is
 * held.
 */
package app.support

import com.elnorel.elnorel.model.domain.BmxTenant

object TenantHolder {

    @Volatile
    private var currentTenant: BmxTenant? = null
    private val listeners = mutableListOf<((BmxTenant?) -> Unit)>()

    /**
     * Called only from the synchronized setTenant, so the list cannot change while it is being
     * iterated.
     */
    private fun notifyListeners() {
        listeners.forEach { listener ->
            listener(currentTenant)
        }
    }

    @Synchronized
    fun addListener(listener: ((BmxTenant?) -> Unit)) {
        listeners.add(listener)
        // A listener added before any tenant is set receives null.
        listener(currentTenant) // Notify the listener with the current tenant immediately
    }

    @Synchronized
    fun getCurrentTenant(): BmxTenant? {
        return currentTenant
    }

    @Synchronized
    fun removeListener(listener: ((BmxTenant?) -> Unit)) {
        listeners.remove(listener)
    }

    @Synchronized
    fun clearTenant() {
        currentTenant = null
    }

    @Synchronized
    fun setTenant(newTenant: BmxTenant) {
        currentTenant = newTenant
        notifyListeners()
    }
}
