/*
 * A ViewModel that holds a SharedDefaults repository privately and exposes no members.
 */
package dashboard

import androidx.lifecycle.ViewModel
import util.SharedDefaults

class DashboardViewModel(
    private val repository: SharedDefaults
) : ViewModel() {

    companion object

}
