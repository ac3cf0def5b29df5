/*
 * A ViewModel that receives a ConsentUseCase but declares no members.
 */
package app.consent.vm

import androidx.lifecycle.ViewModel
import app.consent.usecase.ConsentUseCase

class ConsentViewModel2(
    private val consentUseCase: ConsentUseCase,
) : ViewModel() {

}
