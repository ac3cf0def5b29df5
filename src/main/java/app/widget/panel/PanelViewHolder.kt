/*
 * Holds the views of one inflated list item so both adapters can set the title, subtitle and up to
 * three icons on a recycled row without looking them up again.
 */
package app.widget.panel

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SimpleListItemBinding

class PanelViewHolder(binding: SimpleListItemBinding) : RecyclerView.ViewHolder(binding.root) {
    val root: View = binding.root
    val titleView: TextView = binding.tvTitle
    val subtitleView: TextView = binding.tvSubTitle
    val doorIcon: ImageView = binding.imageView0
    val elevatorIcon: ImageView = binding.imageView1
    val extraIcon: ImageView = binding.imageView2
}
