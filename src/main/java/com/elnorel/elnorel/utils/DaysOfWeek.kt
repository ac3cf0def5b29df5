/*
 * Shows a row of tappable day-of-week labels whose on/off states can be read and set as WeekDay
 * value strings. Construction first fills dayStates with one false per day. It then styles six
 * shared GradientDrawables and builds one TextView per day, giving each the drawable pair for its
 * position: first, middle or last. Touching a day flips its entry in dayStates and restyles that
 * view. setDaysEnabled swaps the colour set, restyles the shared drawables and installs handlers
 * that only flip while the layout is enabled. Label order, the per-day getters and
 * setListOfDaysState all follow mondayFirst, and dayStates survives recreation through SavedState.
 */
package com.elnorel.elnorel.utils

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.support.getThemeColor
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.WeekDay

/**
 * Both constructor arguments are required, so the view is built by layout inflation or by a caller
 * with an attribute set. The same attrs is also handed to every child TextView.
 */
class DaysOfWeek(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * The plain colour fields hold theme colours resolved once during construction.
     * setDaysEnabled(false) copies them back into the matching *Current fields.
     */
    private val activeBackgroundColor = getDaysOfWeekActiveBackground()
    private val defaultActiveBackgroundColor = getDaysOfWeekActiveBackground()
    private val activeTextColor = getDaysOfWeekActiveText()

    /**
     * The inactive stroke colour comes from the inactive text colour getter, not from a separate
     * stroke resource.
     */
    private val unActiveStrokeTextColor = getDaysOfWeekUnActiveText()
    private val unActiveBackgroundColor = getDaysOfWeekUnActiveBackground()
    private val unActiveTextColor = getDaysOfWeekUnActiveText()

    /**
     * When false, index 0 is Sunday and 6 is Saturday. When true, 0 is Monday and 6 is Sunday. The
     * labels in init, the isXSelected getters and setListOfDaysState each branch on it, so all
     * three must keep the same mapping.
     */
    private var mondayFirst: Boolean = false
    /**
     * Sizes dayStates and dayViews and must lie in 2..7, or the constructor throws.
     */
    private var dayCount: Int = 7
    private val strokeWidth: Int = dpToPx(1f)
    private val cornerRadius: Int = dpToPx(4f)
    private var topPadding: Int = dpToPx(8f)
    private var bottomPadding: Int = dpToPx(8f)
    private var leftPadding: Int = dpToPx(3f)
    private var rightPadding: Int = dpToPx(3f)

    private val defaultTextSize = 16f

    /**
     * dayViews and dayStates are parallel. Entry i of each is the same day in display order, and
     * every styling method indexes both with the same i.
     */
    private var dayViews = ArrayList<TextView>()
    private var dayStates = ArrayList<Boolean>()

    /**
     * otherDayParams is one instance shared by every non-first day, so a margin or weight set on
     * it applies to all of them at once.
     */
    private val otherDayParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
    private val firstDayParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)

    private var mondayLabel = ""
    private var tuesdayLabel = ""
    private var wednesdayLabel = ""
    private var thursdayLabel = ""
    private var fridayLabel = ""
    private var saturdayLabel = ""
    private var sundayLabel = ""

    /**
     * The *Current fields are what updateDrawables, applyDayStyle and the init loop actually read.
     * setDaysEnabled rewrites them before restyling.
     */
    private var activeStrokeColor = activeBackgroundColor
    private var unActiveStrokeColor = unActiveStrokeTextColor
    private var unActiveBackgroundColorCurrent = unActiveBackgroundColor
    private var activeBackgroundColorCurrent = defaultActiveBackgroundColor
    private var unActiveTextColorCurrent = unActiveTextColor
    private var activeTextColorCurrent = activeTextColor
    private var strokeWidthCurrent = strokeWidth
    private var cornerRadiusCurrent = cornerRadius
    private var textSize = defaultTextSize
    private var topPaddingCurrent = topPadding
    private var bottomPaddingCurrent = bottomPadding
    private var leftPaddingCurrent = leftPadding
    private var rightPaddingCurrent = rightPadding

    /**
     * Each middle day holds the same middle pair of drawables. Changing a drawable in
     * updateDrawables therefore repaints every view holding it, without reassigning backgrounds.
     */
    private val firstActiveDrawable = GradientDrawable()
    private val firstInactiveDrawable = GradientDrawable()
    private val lastActiveDrawable = GradientDrawable()
    private val lastInactiveDrawable = GradientDrawable()
    private val middleActiveDrawable = GradientDrawable()
    private val middleInactiveDrawable = GradientDrawable()

    init {
        orientation = HORIZONTAL
        // Labels come from the application instance rather than the view's context.
        mondayLabel = ElnoRelApplication.getInstance().getString(R.string.qr_keys_monday_mid)
        tuesdayLabel = ElnoRelApplication.getInstance().getString(R.string.qr_keys_tuesday_mid)
        wednesdayLabel = ElnoRelApplication.getInstance().getString(R.string.qr_keys_wednesday_mid)
        thursdayLabel = ElnoRelApplication.getInstance().getString(R.string.qr_keys_thursday_mid)
        fridayLabel = ElnoRelApplication.getInstance().getString(R.string.qr_keys_friday_mid)
        saturdayLabel = ElnoRelApplication.getInstance().getString(R.string.qr_keys_saturday_mid)
        sundayLabel = ElnoRelApplication.getInstance().getString(R.string.qr_keys_sunday_mid)

        // Must run before the loop below, which reads dayStates[index] for every view. Reversing
        // the order would index an empty list.
        setupAttributes(attrs)

        // Android only saves a view's state when the view has an id. onSaveInstanceState below
        // therefore takes effect only if this layout is given one.
        isSaveEnabled = true

        // Strokes, fills and corners are set before any day is assigned a drawable.
        updateDrawables()

        // Checked after dayStates was already sized from dayCount. An out-of-range count still
        // fails before any child view is added.
        if (dayCount !in 2..7) {
            throw IllegalArgumentException()
        }

        for (i in 0 until dayCount) {
            // Because the TextView reads the layout's own attribute set, TextView attributes
            // written on this layout's XML tag also reach each day until the setters below
            // override them.
            val view = TextView(context, attrs)
            view.id = i
            dayViews.add(view)

            // With mondayFirst false, index 0 gets the Sunday label and index 6 the Saturday
            // label; with it true, Monday takes 0 and Sunday moves to 6.
            if (mondayFirst) {
                when (i) {
                    0 -> dayViews[i].text = mondayLabel
                    1 -> dayViews[i].text = tuesdayLabel
                    2 -> dayViews[i].text = wednesdayLabel
                    3 -> dayViews[i].text = thursdayLabel
                    4 -> dayViews[i].text = fridayLabel
                    5 -> dayViews[i].text = saturdayLabel
                    6 -> dayViews[i].text = sundayLabel
                }
            } else {
                when (i) {
                    0 -> dayViews[i].text = sundayLabel
                    1 -> dayViews[i].text = mondayLabel
                    2 -> dayViews[i].text = tuesdayLabel
                    3 -> dayViews[i].text = wednesdayLabel
                    4 -> dayViews[i].text = thursdayLabel
                    5 -> dayViews[i].text = fridayLabel
                    6 -> dayViews[i].text = saturdayLabel
                }
            }
        }

        // Negative margin lets neighbouring day borders overlap
        otherDayParams.setMargins(-1 * strokeWidthCurrent, 0, 0, 0)
        // 1 % dayCount equals 1 for every allowed count from 2 to 7. Together with the zero width,
        // every day takes an equal share: with 7 days, each gets a seventh of the row.
        firstDayParams.weight = (1 % dayCount).toFloat()
        otherDayParams.weight = firstDayParams.weight

        dayViews.forEachIndexed { index, view ->
            view.id = View.generateViewId()
            view.layoutParams = if (index == 0) firstDayParams else otherDayParams

            view.setPadding(leftPaddingCurrent, topPaddingCurrent, rightPaddingCurrent, bottomPaddingCurrent)
            view.textSize = textSize
            view.gravity = Gravity.CENTER
            view.maxLines = 1

            view.setBackgroundColor(unActiveBackgroundColorCurrent)
            // All states are still false here, so every day starts with the inactive text colour
            // and inactive drawable.
            view.setTextColor(if (dayStates[index]) activeTextColorCurrent else unActiveTextColorCurrent)
            if (index == 0) {
                view.background = if (dayStates[index]) firstActiveDrawable else firstInactiveDrawable
                // The lambda captures index and the TextView, so the handler flips the correct
                // dayStates entry. The touched View passed in is the same object.
                view.setOnTouchListener { firstDayView, _ -> onFirstDayTouch(index, view, firstDayView) }
            } else if (index == dayViews.size - 1) {
                view.background = if (dayStates[index]) lastActiveDrawable else lastInactiveDrawable
                view.setOnTouchListener { lastDayview, _ -> onLastDayTouch(index, view, lastDayview) }
            } else {
                view.background = if (dayStates[index]) middleActiveDrawable else middleInactiveDrawable
                view.setOnTouchListener { midleView, _ -> onMiddleDayTouch(index, view, midleView) }
            }

            addView(view)
        }
    }

    /**
     * needToClearState deselects every day first. isEnabled then picks between a fixed colour set
     * and the theme colours. Every day is then redrawn and gets a handler that honours the
     * layout's enabled flag.
     */
    fun setDaysEnabled(isEnabled: Boolean, needToClearState: Boolean) {
        if (needToClearState) {
            // Clearing runs before the colours change. The loop below redraws every day again with
            // the new colours.
            clearAllDays()
        }
        // This parameter shadows the view's own isEnabled property. Here it only chooses the
        // colour set and does not enable or disable the layout.
        if (isEnabled) {
            activeStrokeColor = ContextCompat.getColor(ElnoRelApplication.getInstance(), R.color._c8c7cc)
            unActiveStrokeColor = ContextCompat.getColor(ElnoRelApplication.getInstance(), R.color._c8c7cc)
            activeBackgroundColorCurrent = ContextCompat.getColor(ElnoRelApplication.getInstance(), R.color._c8c7cc)
            unActiveBackgroundColorCurrent = ContextCompat.getColor(ElnoRelApplication.getInstance(), R.color.transparent)

            activeTextColorCurrent = ContextCompat.getColor(ElnoRelApplication.getInstance(), R.color.white)
            unActiveTextColorCurrent = ContextCompat.getColor(ElnoRelApplication.getInstance(), R.color._c8c7cc)
        } else {
            activeStrokeColor = activeBackgroundColor
            unActiveStrokeColor = unActiveStrokeTextColor
            activeBackgroundColorCurrent = defaultActiveBackgroundColor
            unActiveBackgroundColorCurrent = unActiveBackgroundColor

            activeTextColorCurrent = activeTextColor
            unActiveTextColorCurrent = unActiveTextColor
        }
        print("bh mode")
        dayStates.forEach { it }
        // Rewrites the shared drawables in place, so the backgrounds assigned below carry the
        // colours just chosen.
        updateDrawables()
        dayViews.forEachIndexed { index, view ->
            view.setTextColor(if (dayStates[index]) activeTextColorCurrent else unActiveTextColorCurrent)
            view.setBackgroundColor(if (dayStates[index]) activeBackgroundColorCurrent else unActiveBackgroundColorCurrent)
            if (index == 0) {
                view.background = if (dayStates[index]) firstActiveDrawable else firstInactiveDrawable
                // These handlers replace the ones installed in init. They check the layout's own
                // isEnabled property, set through setEnabled, not the argument of this method.
                view.setOnTouchListener { firstDayView, _ -> onFirstDayTouchIfEnabled(index, view, firstDayView) }
            } else if (index == dayViews.size - 1) {
                view.background = if (dayStates[index]) lastActiveDrawable else lastInactiveDrawable
                view.setOnTouchListener { lastDayview, _ -> onLastDayTouchIfEnabled(index, view, lastDayview) }
            } else {
                view.background = if (dayStates[index]) middleActiveDrawable else middleInactiveDrawable
                view.setOnTouchListener { midleView, _ -> onMiddleDayTouchIfEnabled(index, view, midleView) }
            }
        }
    }
    /**
     * Returns one of three colour resources as chosen by getThemeColor. The three getters below
     * follow the same pattern and differ only in the resources they pass.
     */
    private fun getDaysOfWeekActiveBackground(): Int {
        val context = ElnoRelApplication.getInstance()
        return context.getThemeColor(
            defaultColorCode = R.color.days_of_week_active_background,
            colorCodeMode1 = R.color.trick_days_of_week_active_background,
            colorCodeMode2 = R.color.trick_days_of_week_active_background_night,
        )
    }

    private fun getDaysOfWeekActiveText(): Int {
        val context = ElnoRelApplication.getInstance()
        return context.getThemeColor(
            defaultColorCode = R.color.days_of_week_active_text_color,
            colorCodeMode1 = R.color.trick_days_of_week_active_text_color,
            colorCodeMode2 = R.color.trick_days_of_week_active_text_color_night,
        )
    }

    private fun getDaysOfWeekUnActiveBackground(): Int {
        val context = ElnoRelApplication.getInstance()
        return context.getThemeColor(
            defaultColorCode = R.color.days_of_week_unactive_background,
            colorCodeMode1 = R.color.trick_days_of_week_unactive_background,
            colorCodeMode2 = R.color.trick_days_of_week_unactive_background_night,
        )
    }

    private fun getDaysOfWeekUnActiveText(): Int {
        val context = ElnoRelApplication.getInstance()
        return context.getThemeColor(
            defaultColorCode = R.color.days_of_week_unactive_text_color,
            colorCodeMode1 = R.color.trick_days_of_week_unactive_text_color,
            colorCodeMode2 = R.color.trick_days_of_week_unactive_text_color_night,
        )
    }

    /**
     * Sets every day back to enabled and unselected, then redraws it with its position's inactive
     * drawable. It relies on dayViews and dayStates each holding dayCount entries.
     */
    fun clearAllDays() {
        for (i in 0 until dayCount) {
            dayViews[i].isEnabled = true
            dayStates[i] = false
            refreshDay(i)
        }
    }

    /**
     * The result is in Monday-to-Sunday order whatever the display order, and unselected days are
     * left out. With nothing selected the list is empty.
     */
    fun getListOfDaysState(): List<String> {
        val listOfDaysState = mutableListOf<String>()

        if (isMondaySelected()) {
            listOfDaysState.add(WeekDay.MONDAY.value)
        }

        if (isTuesdaySelected()) {
            listOfDaysState.add(WeekDay.TUESDAY.value)
        }

        if (isWednesdaySelected()) {
            listOfDaysState.add(WeekDay.WEDNESDAY.value)
        }

        if (isThursdaySelected()) {
            listOfDaysState.add(WeekDay.THURSDAY.value)
        }

        if (isFridaySelected()) {
            listOfDaysState.add(WeekDay.FRIDAY.value)
        }

        if (isSaturdaySelected()) {
            listOfDaysState.add(WeekDay.SATURDAY.value)
        }

        if (isSundaySelected()) {
            listOfDaysState.add(WeekDay.SUNDAY.value)
        }

        return listOfDaysState
    }

    /**
     * Holds the same strings as getListOfDaysState, but as a hash set, so the Monday-to-Sunday
     * order is lost.
     */
    fun getListOfDaysStateAsStringSet(): Set<String> {
        val listOfDaysStateAsStringSet = hashSetOf<String>()

        getListOfDaysState().forEach {
            listOfDaysStateAsStringSet.add(it)
        }

        return listOfDaysStateAsStringSet
    }

    /**
     * Each getter reads the day's display index for the current mondayFirst. Monday is index 0
     * when the week starts on Monday and 1 after Sunday otherwise. Each guard compares dayCount
     * with a threshold next to that index; with dayCount at 7, every guard passes.
     */
    fun isMondaySelected(): Boolean {
        return if (mondayFirst) {
            if (dayCount >= 0) dayStates[0] else false
        } else {
            if (dayCount >= 1) dayStates[1] else false
        }
    }

    fun isFridaySelected(): Boolean {
        return if (mondayFirst) {
            if (dayCount >= 4) dayStates[4] else false
        } else {
            if (dayCount >= 5) dayStates[5] else false
        }
    }

    fun isSaturdaySelected(): Boolean {
        return if (mondayFirst) {
            if (dayCount >= 5) dayStates[5] else false
        } else {
            if (dayCount >= 6) dayStates[6] else false
        }
    }

    /**
     * Sunday is the only day that changes ends: index 6 when mondayFirst is true, index 0
     * otherwise. Every other day shifts by exactly one.
     */
    fun isSundaySelected(): Boolean {
        return if (mondayFirst) {
            if (dayCount > 6) dayStates[6] else false
        } else {
            if (dayCount > 0) dayStates[0] else false
        }
    }

    fun isThursdaySelected(): Boolean {
        return if (mondayFirst) {
            if (dayCount >= 3) dayStates[3] else false
        } else {
            if (dayCount >= 4) dayStates[4] else false
        }
    }

    fun isTuesdaySelected(): Boolean {
        return if (mondayFirst) {
            if (dayCount >= 1) dayStates[1] else false
        } else {
            if (dayCount >= 2) dayStates[2] else false
        }
    }

    fun isWednesdaySelected(): Boolean {
        return if (mondayFirst) {
            if (dayCount >= 2) dayStates[2] else false
        } else {
            if (dayCount >= 3) dayStates[3] else false
        }
    }

    /**
     * densityDpi / 160 is the number of pixels per dp, and the result is truncated toward zero.
     * For example, at 420 dpi, 4dp gives 4 × 2.625 = 10.5, which becomes 10 px.
     */
    private fun dpToPx(dp: Float): Int {
        return (dp * (context.resources.displayMetrics.densityDpi / 160f)).toInt()
    }

    // First and last days get rounded outer corners, middle days stay square
    private fun updateDrawables() {
        // Read at each call, so the radius follows cornerRadiusCurrent at the time of the last
        // update.
        val radius = cornerRadiusCurrent.toFloat()

        firstActiveDrawable.shape = GradientDrawable.RECTANGLE
        firstActiveDrawable.setStroke(strokeWidthCurrent, activeStrokeColor)
        firstActiveDrawable.setColor(activeBackgroundColorCurrent)
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, in that order. Here only the two left corners are rounded.
        firstActiveDrawable.cornerRadii = floatArrayOf(
            radius, radius,
            0f, 0f,
            0f, 0f,
            radius, radius,
        )

        firstInactiveDrawable.shape = GradientDrawable.RECTANGLE
        firstInactiveDrawable.setStroke(strokeWidthCurrent, unActiveStrokeColor)
        firstInactiveDrawable.setColor(unActiveBackgroundColorCurrent)
        firstInactiveDrawable.cornerRadii = floatArrayOf(
            radius, radius,
            0f, 0f,
            0f, 0f,
            radius, radius,
        )

        middleActiveDrawable.shape = GradientDrawable.RECTANGLE
        middleActiveDrawable.setStroke(strokeWidthCurrent, activeStrokeColor)
        middleActiveDrawable.setColor(activeBackgroundColorCurrent)

        middleInactiveDrawable.shape = GradientDrawable.RECTANGLE
        middleInactiveDrawable.setStroke(strokeWidthCurrent, unActiveStrokeColor)
        middleInactiveDrawable.setColor(unActiveBackgroundColorCurrent)

        lastActiveDrawable.shape = GradientDrawable.RECTANGLE
        lastActiveDrawable.setStroke(strokeWidthCurrent, activeStrokeColor)
        lastActiveDrawable.setColor(activeBackgroundColorCurrent)
        // Mirror of the first-day array: only the top-right and bottom-right corners are rounded.
        lastActiveDrawable.cornerRadii = floatArrayOf(
            0f, 0f,
            radius, radius,
            radius, radius,
            0f, 0f,
        )

        lastInactiveDrawable.shape = GradientDrawable.RECTANGLE
        lastInactiveDrawable.setStroke(strokeWidthCurrent, unActiveStrokeColor)
        lastInactiveDrawable.setColor(unActiveBackgroundColorCurrent)
        lastInactiveDrawable.cornerRadii = floatArrayOf(
            0f, 0f,
            radius, radius,
            radius, radius,
            0f, 0f,
        )
    }

    /**
     * Chooses the drawable pair by position: index 0 takes the first pair, the last index takes
     * the last pair, and anything between takes the middle pair. With two days, no view uses the
     * middle pair.
     */
    private fun refreshDay(index: Int) {
        if (index == 0) {
            applyDayStyle(dayViews[index], dayStates[index], firstActiveDrawable, firstInactiveDrawable)
        } else if (index == dayViews.size - 1) {
            applyDayStyle(dayViews[index], dayStates[index], lastActiveDrawable, lastInactiveDrawable)
        } else {
            applyDayStyle(dayViews[index], dayStates[index], middleActiveDrawable, middleInactiveDrawable)
        }
    }

    /**
     * Sets text colour and background together from one flag, using the *Current text colours and
     * the drawables passed in. The drawables already hold whatever colours updateDrawables last
     * gave them.
     */
    private fun applyDayStyle(
        view: TextView,
        isTurnedOnPersonalFlag: Boolean,
        selectedDrawable: GradientDrawable,
        unSelectedDrawable: GradientDrawable
    ) {
        if (isTurnedOnPersonalFlag) {
            view.setTextColor(activeTextColorCurrent)
            view.background = selectedDrawable
        } else {
            view.setTextColor(unActiveTextColorCurrent)
            view.background = unSelectedDrawable
        }
    }

    /**
     * Flips the day on each call and restyles it at once. Returning false leaves the event
     * unconsumed, so the TextView's own touch handling still runs.
     */
    private fun onFirstDayTouch(index: Int, dayView: TextView, view: View): Boolean {
        dayStates[index] = !dayStates[index]

        applyDayStyle(dayView, dayStates[index], firstActiveDrawable, firstInactiveDrawable)
        return false
    }

    /**
     * Same as onFirstDayTouch, but while the layout is disabled nothing changes. The handler still
     * returns false either way.
     */
    private fun onFirstDayTouchIfEnabled(index: Int, dayView: TextView, view: View): Boolean {
        if (isEnabled) {
            dayStates[index] = !dayStates[index]

            applyDayStyle(dayView, dayStates[index], firstActiveDrawable, firstInactiveDrawable)
        }
        return false
    }

    private fun onMiddleDayTouch(index: Int, dayView: TextView, view: View): Boolean {
        dayStates[index] = !dayStates[index]

        applyDayStyle(dayView, dayStates[index], middleActiveDrawable, middleInactiveDrawable)
        return false
    }

    private fun onMiddleDayTouchIfEnabled(index: Int, dayView: TextView, view: View): Boolean {
        if (isEnabled) {
            dayStates[index] = !dayStates[index]

            applyDayStyle(dayView, dayStates[index], middleActiveDrawable, middleInactiveDrawable)
        }
        return false
    }

    private fun onLastDayTouch(index: Int, dayView: TextView, view: View): Boolean {
        dayStates[index] = !dayStates[index]

        applyDayStyle(dayView, dayStates[index], lastActiveDrawable, lastInactiveDrawable)
        return false
    }

    private fun onLastDayTouchIfEnabled(index: Int, dayView: TextView, view: View): Boolean {
        if (isEnabled) {
            dayStates[index] = !dayStates[index]

            applyDayStyle(dayView, dayStates[index], lastActiveDrawable, lastInactiveDrawable)
        }
        return false
    }

    // Refreshes the view of the given day, picking its index by the week's first day
    private fun applyDayState(
        mondayFirstIndex: Int,
        sundayFirstIndex: Int
    ) {
        // Every day is redrawn, so a day left out of the set no longer looks selected.
        if (mondayFirst) {
            refreshDay(mondayFirstIndex)
        } else {
            refreshDay(sundayFirstIndex)
        }
    }

    /**
     * Replaces whatever dayStates held with dayCount entries, all false. The init block's loops
     * depend on this size.
     */
    private fun setupAttributes(attrs: AttributeSet) {
        dayStates.clear()
        for (i in 0 until dayCount) {
            dayStates.add(false)
        }
    }

    /**
     * Carries dayStates across view recreation alongside the parent's saved state.
     */
    class SavedState : BaseSavedState {
        constructor(superState: Parcelable?) : super(superState)

        /**
         * The parent constructor reads the parent state first, then dayStates is read. This
         * matches the order in which writeToParcel writes them.
         */
        private constructor(inValue: Parcel) : super(inValue) {

            // On API 33 (TIRAMISU) and above, the typed readSerializable overload is used; earlier
            // versions use the untyped call. Either result is cast to ArrayList<Boolean> without
            // the element type being checked.
            @Suppress("UNCHECKED_CAST")
            dayStates = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                inValue.readSerializable(ArrayList::class.java.classLoader, ArrayList::class.java) as ArrayList<Boolean>
            } else {
                inValue.readSerializable() as ArrayList<Boolean>
            }
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)

            // Written after the parent state so the Parcel constructor can read the two back in
            // the same order.
            out.writeSerializable(dayStates)
        }

        /**
         * Starts empty, so a state built from superState alone has a list before
         * onSaveInstanceState assigns the real one.
         */
        var dayStates: ArrayList<Boolean> = arrayListOf()

        companion object {
            // The Parcelable contract looks up a static CREATOR field. @JvmField exposes this
            // property as that field rather than behind a getter.
            @JvmField val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(inValue: Parcel): SavedState {
                        return SavedState(inValue)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * States of any other type go straight to the parent. Otherwise the parent gets back only its
     * own portion, and the day states are taken from the SavedState.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)

        // Replaces the list outright. refreshAllDays indexes it by view position, so it must hold
        // at least as many entries as there are views.
        dayStates = state.dayStates
        refreshAllDays()
    }

    /**
     * Redraws every day from dayStates using the same position rules as refreshDay. The built text
     * with both list sizes is printed to standard output.
     */
    private fun refreshAllDays() {
        dayViews.forEachIndexed { index, view ->
            val sb = StringBuilder()
            sb.append("tezt ${dayViews.size} ")
            sb.append(" + ${dayStates.size}")
            print(sb)
            if (index == 0) {
                applyDayStyle(dayViews[index], dayStates[index], firstActiveDrawable, firstInactiveDrawable)
            } else if (index == dayViews.size - 1) {
                applyDayStyle(dayViews[index], dayStates[index], lastActiveDrawable, lastInactiveDrawable)
            } else {
                applyDayStyle(dayViews[index], dayStates[index], middleActiveDrawable, middleInactiveDrawable)
            }
        }
    }

    /**
     * The returned state is only used if the layout has an id, since Android saves view state only
     * for views with ids.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val state = SavedState(superState)

        // Hands the current list to the state; writeToParcel serializes it later.
        state.dayStates = dayStates
        return state
    }

    /**
     * A null argument leaves the selection unchanged. Otherwise each day is selected exactly when
     * its WeekDay value is in the set, and strings that match no WeekDay value are ignored. For
     * example, with mondayFirst false and a set holding only WeekDay.MONDAY.value and
     * WeekDay.FRIDAY.value, dayStates becomes [false, true, false, false, false, true, false].
     */
    fun setListOfDaysState(listOfDaysState: Set<String>?) {
        if (listOfDaysState != null) {
            // Always rebuilds exactly seven entries in display order, whatever dayCount holds.
            dayStates.clear()
            if (mondayFirst) {
                dayStates.add(listOfDaysState.contains(WeekDay.MONDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.TUESDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.WEDNESDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.THURSDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.FRIDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.SATURDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.SUNDAY.value))
            } else {
                dayStates.add(listOfDaysState.contains(WeekDay.SUNDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.MONDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.TUESDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.WEDNESDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.THURSDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.FRIDAY.value))
                dayStates.add(listOfDaysState.contains(WeekDay.SATURDAY.value))
            }

            // From Monday to Sunday, the arguments are the day's index when the week starts on
            // Monday, then when it starts on Sunday; for example, Sunday is 6 or 0.
            applyDayState(0, 1)
            // Across the seven calls, every display index from 0 to 6 is refreshed exactly once,
            // for either value of mondayFirst.
            applyDayState(1, 2)
            applyDayState(2, 3)
            applyDayState(3, 4)
            applyDayState(4, 5)
            applyDayState(5, 6)
            applyDayState(6, 0)
        }
    }
}
