package com.elnorel.elnorel.model.domain

import com.elnorel.elnorel.model.dto.ApiAmenityReservation
import java.util.Date

/**
 * Maps [ApiAmenityReservation] (REST) to [BmxReservation].
 */
fun ApiAmenityReservation.toBmxReservation(): BmxReservation {
    // Missing optional fields become 0, "" or false. The start and end times pass through
    // unchanged.
    return BmxReservation(
        reservationId = id,
        reservationName = name ?: "",
        maxGuests = maxOccupancy ?: 0,
        reservationFeeCents = feeCents?.toLong() ?: 0L,
        keychainId = keychainId,
        vkCount = vkCount ?: 0,
        instructions = instructions ?: "",
        startTime = startsTime,
        endTime = endsTime,
        isPastReservation = schedule,
        reservationStatus = reservationStatus ?: ReservationStatus.SCHEDULED,
        amenitySpaceName = amenitySpace?.name ?: "",
        policies = amenitySpace?.policies?.map { policy ->
            BmxPolicyPdf(policy.name ?: "", policy.url ?: "")
        },
        rateType = amenitySpace?.rateType?.let { rateString ->
            BmxAmenitySpace.RateType.values().find { it.type == rateString }
        } ?: BmxAmenitySpace.RateType.PER_HOUR,
        originalReservationFeeCents = reservationFeeCents ?: 0,
        hasOverriddenFee = isOverriddenFee ?: false,
        paidCents = paidFeeAmountCents ?: 0,
        unpaidCents = unpaidFeeAmountCents ?: 0,
        paymentRecords = payments.map { payment ->
            val type = when (payment.payType) {
                "payment" -> BmxPaymentRecord.PaymentType.CASH
                "credit" -> BmxPaymentRecord.PaymentType.CREDIT
                else -> BmxPaymentRecord.PaymentType.OTHER
            }

            // A payment without recordedAt is dated at the time of mapping.
            BmxPaymentRecord(
                type = type,
                amount = payment.amountCents ?: 0,
                createdAt = payment.recordedAt ?: Date()
            )
        },
        reservationApprovalSubmissionMessage = amenitySpace?.reservationApprovalSubmissionMessage
    )
}

/**
 * Keeps the input order, one reservation per element.
 */
fun List<ApiAmenityReservation>.toBmxReservations(): List<BmxReservation> {
    return map { it.toBmxReservation() }
}
