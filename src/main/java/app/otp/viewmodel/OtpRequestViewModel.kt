/*
 * ViewModel holding an OTP request use case, with a private, untyped LiveData for results.
 */
package app.otp.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.viewmodels.RepositoryUseCase

class OtpRequestViewModel(private val requestOtpUseCase: RepositoryUseCase) : ViewModel() {

    companion object {

    }

    private var resultLiveData: MutableLiveData<Any> = MutableLiveData()

}
