/*
 * Creates the reservation devices API client lazily from the shared RetrofitSingleton, so Retrofit
 * is reached only on first access of the property.
 */
package com.elnorel.elnorel.data.repositories.amenity_reservations

import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.services.IReservationDevicesInternalApi

class ReservationDevicesRepositoryImpl {

    private val reservationDeviceInternalApi: IReservationDevicesInternalApi by lazy {
        RetrofitSingleton.getRetrofit().create(IReservationDevicesInternalApi::class.java)
    }

}
