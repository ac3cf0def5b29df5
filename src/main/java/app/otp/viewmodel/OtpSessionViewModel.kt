/*
 * ViewModel for an OTP session, built around a repository use case.
 */
package app.otp.viewmodel

import androidx.lifecycle.ViewModel
import app.viewmodels.RepositoryUseCase

class OtpSessionViewModel(private val requestOtpUseCase : RepositoryUseCase) : ViewModel() {

    companion object {

     }

}
