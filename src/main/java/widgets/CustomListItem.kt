/*
 * Lets a list row view hold its current data object and push it into its data binding. bindData
 * only rebinds and flushes pending bindings when the new data differs from the current one by
 * equals.
 */
package widgets

import androidx.databinding.ViewDataBinding

interface CustomListItem {
    fun getBinding(): ViewDataBinding
    var dataSource: Any?

    fun bindData(data: Any) {
        if (data != dataSource) {
            dataSource = data
            val binding = getBinding()
            binding.setVariable(21, dataSource)
            binding.executePendingBindings()
        }
    }
}
