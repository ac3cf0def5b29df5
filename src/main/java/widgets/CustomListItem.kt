package widgets

import androidx.databinding.ViewDataBinding

interface CustomListItem {
    fun getBinding(): ViewDataBinding
    fun getDataSource(): Any?
    fun setDataSource(dataSource: Any?)

    fun bindData(data: Any) {
        // Equal data is skipped, so a repeated bind does not re-run the binding.
        if (data != getDataSource()) {
            setDataSource(data)
            val binding = getBinding()
            binding.setVariable(21, getDataSource())
            binding.executePendingBindings()
        }
    }
}
