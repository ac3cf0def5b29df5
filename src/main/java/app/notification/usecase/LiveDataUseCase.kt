package app.notification.usecase

import androidx.lifecycle.MutableLiveData
import intro.IntroRepository
import unitselection.BaseUseCase

class LiveDataUseCase(private val repository: IntroRepository): BaseUseCase(){

    override fun execute(params: ActionParams) {
        // A non-null ActionParams of any other type makes this cast throw.
        publish((params as LiveDataParams?))
    }

    /** Without params there is nothing to load: the slides went out when the params were published. */
    fun execute() = publish(null)

    fun publish(params: LiveDataParams?){
        params?.let {
            val data = params.liveData
            @Suppress("UNCHECKED_CAST")
            repository.loadSlides(data as MutableLiveData<ArrayList<intro.IntroData>>)
        }
    }

    class LiveDataParams(val liveData: MutableLiveData<*>): ActionParams
}
