package app.notification.usecase

import androidx.lifecycle.MutableLiveData
import intro.IntroRepository
import unitselection.BaseUseCase

class LiveDataUseCase(private val repository: IntroRepository): BaseUseCase(){

    override fun execute(params: ActionParams?) {
        // Null params do nothing; a non-null ActionParams of any other type makes this cast throw.
        publish((params as LiveDataParams?))
    }

    protected fun publish(params: LiveDataParams?){
        params?.let {
            val data = params.liveData
            repository.loadSlides(data)
        }
    }

    class LiveDataParams(val liveData: MutableLiveData<*>): ActionParams
}
