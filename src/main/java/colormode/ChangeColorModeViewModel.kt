/*
 * ViewModel that takes a night mode use case and color mode analytics through its constructor.
 */
package colormode

import analytics.ColorModeAnalytics
import androidx.lifecycle.ViewModel
import theme2.NightModeUseCase

class ChangeColorModeViewModel(private val changeColorModeUseCase: NightModeUseCase, private val logColorModeChangedUseCase: ColorModeAnalytics) : ViewModel() {

    private val tag = "ChangeColorModeViewModel"

}
