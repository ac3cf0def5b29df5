/*
 * Supplies intro slides to a ViewPager. For each position it inflates a page, fills it from the
 * matching IntroData and adds it to the container. That view is returned as the page key, so
 * isViewFromObject compares by identity and destroyItem removes the same view.
 */
package app.intro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.elnorel.elnorel.R
import com.fullstory.FS
import intro.IntroData

class IntroPagerAdapter(private val introFragmentSList: List<IntroData>) : PagerAdapter(){
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false so the addView call below is the only place the page joins the
        // container.
        val itemView = LayoutInflater.from(container.context).inflate(R.layout.intro_fragment, container, false)
        val title = itemView.findViewById<TextView>(R.id.tv_title)
        val description = itemView.findViewById<TextView>(R.id.tv_description)
        val image = itemView.findViewById<ImageView>(R.id.image)

        val slide = introFragmentSList[position]
        // Safe calls mean a layout lacking one of these views just leaves that part of the slide
        // unset.
        title?.text = slide.title
        description?.text = slide.description
        image?.run {
            FS.Resources_setImageResource(this, slide.imageResource ?: -1)
        }

        container.addView(itemView)
        return itemView
    }

    override fun getCount(): Int = introFragmentSList.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
