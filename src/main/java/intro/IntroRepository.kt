/*
 * Builds the intro slides from two string-array resources paired by index and posts the finished
 * list to a caller-supplied LiveData. The image for each slide is picked by the same index, so
 * slide order comes from the titles array order. shouldShowIntro is independent of loading: it
 * reads and sets a single boolean in the "user_regardless" preferences.
 */
package intro

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.support.Logger2
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R

class IntroRepository {


    /**
     * postValue delivers the list on the main thread, so this may run on a background thread.
     */
    fun loadSlides(afterLoad: MutableLiveData<ArrayList<IntroData>>) {
        val introList = ArrayList<IntroData>()
        val res = ElnoRelApplication.getInstance().resources
        val titles = res.getStringArray(R.array.intro_page_adapter_slide_title_array)
        val descriptions = res.getStringArray(R.array.intro_page_adapter_slide_description_array)
        var i = 0
        for (title in titles) {
            try {
                val data = IntroData()
                data.title = title
                // A title with no matching description throws here and that slide is skipped after
                // logging; extra descriptions are ignored.
                data.description = descriptions[i]
                data.imageResource = getImageByNumber(i)
                introList.add(data)
            } catch (e: IndexOutOfBoundsException) {
                Logger2.error(
                    TAG,
                    "Can't make intro slide. Title:" + titles.size + ". Description:" + descriptions.size
                )
            }
            // Incremented even when a slide fails, so titles, descriptions and images stay aligned
            // by index.
            i++
        }
        afterLoad.postValue(introList)
    }

    private fun getImageByNumber(number: Int): Int {
        // Index 4 and every higher index share intro_4.
        var resource = R.drawable.intro_4
        when (number) {
            0 -> resource = R.drawable.intro_0
            1 -> resource = R.drawable.intro_1
            2 -> resource = R.drawable.intro_2
            3 -> resource = R.drawable.intro_3
        }
        return resource
    }

    // Shows the intro only once: the first call marks it as seen.
    fun shouldShowIntro(): Boolean {
        val preferences = ElnoRelApplication.getInstance().applicationContext
            .getSharedPreferences("user_regardless", Context.MODE_PRIVATE)
        if (!preferences.getBoolean("intro_do_not_show_again", false)) {
            // apply writes asynchronously, but the in-memory value changes at once, so a second
            // call returns false.
            preferences.edit().putBoolean("intro_do_not_show_again", true).apply()
            return true
        }
        return false
    }

    companion object {
        private const val TAG = "IntroRepository"
    }
}
