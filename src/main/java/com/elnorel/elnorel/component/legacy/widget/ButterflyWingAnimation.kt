/*
 * Inflates four wing images and loads a separate Animation for each one from the same animation
 * resource. Construction posts delayed starts for wings 2, 3 and 4 after 400, 800 and 1600 ms.
 * Wing 1 starts only when a caller invokes startWing1Animation. clearAnimations clears whatever is
 * running on all four wings, but starts that are still waiting on their delay run afterwards.
 */
package com.elnorel.elnorel.component.legacy.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elnorel.elnorel.R

/**
 * A View that displays the wings of a butterfly that move over time
 */
class ButterflyWingAnimation(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private val wing1: ImageView
    private val wing2: ImageView
    private val wing3: ImageView
    private val wing4: ImageView
    /**
     * Each wing has its own Animation instance, because an Animation object keeps its own start
     * time and progress.
     */
    private val wing1Animation: Animation
    private val wing2Animation: Animation
    private val wing3Animation: Animation
    private val wing4Animation: Animation

    init {
        LayoutInflater.from(context).inflate(R.layout.elnorel_wing_animation, this, true)

        // The !! turns a missing wing id in the layout into an immediate exception during
        // construction.
        wing1 = findViewById<ImageView>(R.id.wing1)!!
        wing2 = findViewById<ImageView>(R.id.wing2)!!
        wing3 = findViewById<ImageView>(R.id.wing3)!!
        wing4 = findViewById<ImageView>(R.id.wing4)!!
        wing1Animation = AnimationUtils.loadAnimation(context, R.anim.elnorel_wing_anim)
        wing2Animation = AnimationUtils.loadAnimation(context, R.anim.elnorel_wing_anim)
        wing3Animation = AnimationUtils.loadAnimation(context, R.anim.elnorel_wing_anim)
        wing4Animation = AnimationUtils.loadAnimation(context, R.anim.elnorel_wing_anim)

        // Delays count from the time each post is made in this init block, and each start runs on
        // the wing's own view.
        wing2.postDelayed({ startWing2Animation() }, 400)
        wing3.postDelayed({ startWing3Animation() }, 800)
        wing4.postDelayed({ startWing4Animation() }, 1600)
    }

    private fun startWing2Animation() {
        wing2.startAnimation(wing2Animation)
    }

    private fun startWing3Animation() {
        wing3.startAnimation(wing3Animation)
    }

    private fun startWing4Animation() {
        wing4.startAnimation(wing4Animation)
    }

    /**
     * Public, because wing 1 is the only wing without an automatic delayed start.
     */
    fun startWing1Animation() {
        wing1.startAnimation(wing1Animation)
    }

    fun clearAnimations() {
        wing1.clearAnimation()
        wing2.clearAnimation()
        wing3.clearAnimation()
        wing4.clearAnimation()
    }
}
