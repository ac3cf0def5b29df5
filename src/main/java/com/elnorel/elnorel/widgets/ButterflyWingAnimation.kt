/*
 * Compound view that inflates a four-wing layout and plays the same animation resource on each
 * wing, staggered in time. Wings two to four start on their own timers, set at construction (0.4,
 * 0.8 and 1.6 seconds). The first wing waits until a caller invokes startFirstWing.
 */
package com.elnorel.elnorel.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elnorel.elnorel.R

class ButterflyWingAnimation(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private val wingView1: ImageView
    private val wingView2: ImageView
    private val wingView3: ImageView
    private val wingView4: ImageView
    private val wingAnimation1: Animation
    private val wingAnimation2: Animation
    private val wingAnimation3: Animation
    private val wingAnimation4: Animation

    init {

        LayoutInflater.from(context).inflate(R.layout.elnorel_wing_animation, this, true)

        wingView1 = findViewById(R.id.wing1)
        wingView2 = findViewById(R.id.wing2)
        wingView3 = findViewById(R.id.wing3)
        wingView4 = findViewById(R.id.wing4)

        // The resource is loaded four times rather than shared, so each wing has its own Animation
        // object and its own start time.
        wingAnimation1 = AnimationUtils.loadAnimation(context, R.anim.elnorel_wing_anim)
        wingAnimation2 = AnimationUtils.loadAnimation(context, R.anim.elnorel_wing_anim)
        wingAnimation3 = AnimationUtils.loadAnimation(context, R.anim.elnorel_wing_anim)
        wingAnimation4 = AnimationUtils.loadAnimation(context, R.anim.elnorel_wing_anim)

        // These delays count from construction, not from startFirstWing. The stagger therefore
        // depends on when the view is built, not on when the first wing begins.
        wingView2.postDelayed({
            wingView2.startAnimation(wingAnimation2)
        }, 400)

        wingView3.postDelayed({
            wingView3.startAnimation(wingAnimation3)
        }, 800)

        wingView4.postDelayed({
            wingView4.startAnimation(wingAnimation4)
        }, 1600)
    }

    /**
     * Calling this again restarts the first wing's animation from its beginning.
     */
    fun startFirstWing() {
        wingView1.startAnimation(wingAnimation1)
    }
}
