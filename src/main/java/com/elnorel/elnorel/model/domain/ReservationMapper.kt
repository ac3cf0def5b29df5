/*
 * Converts REST amenity reservations into BmxReservation. Missing text becomes empty, missing
 * counts and amounts become zero and a missing status becomes SCHEDULED. An unmatched rate type
 * becomes PER_HOUR. The ReservationMapper object only forwards to the extension functions.
 */
package com.elnorel.elnorel.model.domain

import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.model.dto.ApiAmenityReservation
import java.util.Date

/**
 * Maps [ApiAmenityReservation] (REST) to [BmxReservation].
 */
fun ApiAmenityReservation.toBmxReservation(): BmxReservation {
    // Without an amenity space, policies stays null while the space name becomes empty and the
    // rate type defaults.
    return BmxReservation(
        id = id,
        name = name ?: "",
        maxOccupancy = maxOccupancy ?: 0,
        feeCents = feeCents?.toLong() ?: 0L,
        keychainId = keychainId,
        virtualKeyCount = vkCount ?: 0,
        instructions = instructions ?: "",
        startTime = startsTime,
        endTime = endsTime,
        keySchedule = schedule,
        reservationStatus = reservationStatus ?: ReservationStatus.SCHEDULED,
        amenitySpaceName = getAmenitySpace()?.name ?: "",
        policies = getAmenitySpace()?.policies?.map { policy ->
            BmxPolicyPdf(policy.name ?: "", policy.url ?: "")
        },
        rateType = getAmenitySpace()?.rateType?.let { rateString ->
            BmxAmenitySpace.RateType.values().find { it.type == rateString }
        } ?: BmxAmenitySpace.RateType.PER_HOUR,
        feeCentsPerUnit = reservationFeeCents ?: 0,
        isOverriddenFee = isOverriddenFee ?: false,
        paidFeeAmountCents = paidFeeAmountCents ?: 0,
        unpaidFeeAmountCents = unpaidFeeAmountCents ?: 0,
        payments = resolvePayments().map { payment ->
            val type = when (payment.payType) {
                "payment" -> BmxPaymentRecord.PaymentType.CASH
                "credit" -> BmxPaymentRecord.PaymentType.CREDIT
                else -> BmxPaymentRecord.PaymentType.OTHER
            }

            // A payType of "payment" maps to CASH, "credit" to CREDIT and anything else, including
            // null, to OTHER. A missing recordedAt becomes the time of mapping, and a missing
            // amount becomes zero.
            BmxPaymentRecord(
                paymentType = type,
                amount = payment.amountCents ?: 0,
                date = payment.recordedAt ?: Date()
            )
        },
        reservationDetailRequestedDescription = getAmenitySpace()?.reservationApprovalSubmissionMessage
    )
}

fun List<ApiAmenityReservation>.toBmxReservations(): List<BmxReservation> {
    return map { it.toBmxReservation() }
}

/** The mapper as its callers name it (ReservationMapper.toBmxReservation(reservation), ...). */
object ReservationMapper {
    fun toBmxReservation(reservation: ApiAmenityReservation): BmxReservation = reservation.toBmxReservation()
    fun toBmxReservations(reservations: List<ApiAmenityReservation>): List<BmxReservation> = reservations.toBmxReservations()
}
