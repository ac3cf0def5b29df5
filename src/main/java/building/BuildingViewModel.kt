package building

import androidx.lifecycle.ViewModel

// app.di.viewModelModule registers it; no screen asks for it or calls a member.
class BuildingViewModel : ViewModel()
