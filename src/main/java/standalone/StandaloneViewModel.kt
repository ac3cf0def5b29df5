package standalone

import androidx.lifecycle.ViewModel

/** The view model that `app.di.StandaloneViewModelFactory` creates: it takes no dependencies. */
class StandaloneViewModel : ViewModel()
