/*
 * Records a single payment with its kind, amount and date. It parcels them in the fixed order type
 * name, amount, date, and the secondary constructor reads them back in that same order.
 */
package com.elnorel.elnorel.model.domain

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.R
import java.util.Date
import widgets.AccessSchedule2

data class BmxPaymentRecord(
    val paymentType: PaymentType,
    val amount: Long,
    val date: Date
) : Parcelable, AccessSchedule2 {

    /**
     * PaymentType is stored by its name, so renaming a constant makes valueOf throw on parcels
     * written before the rename.
     */
    constructor(parcel: Parcel) : this(
        PaymentType.valueOf(parcel.readString()!!),
        parcel.readLong(),
        parcel.readSerializable() as Date
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paymentType.name)
        parcel.writeLong(amount)
        parcel.writeSerializable(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    enum class PaymentType {
        CASH {
            override val uiDisplayString = R.string.payment_type_cash
        },
        CREDIT {
            override val uiDisplayString = R.string.payment_type_credit
        },
        OTHER {
            override val uiDisplayString = R.string.unknown
        };

        /**
         * A string resource ID used for display; OTHER reuses the generic unknown label instead of
         * a label of its own.
         */
        abstract val uiDisplayString: Int
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<BmxPaymentRecord> {
            override fun createFromParcel(parcel: Parcel) = BmxPaymentRecord(parcel)
            override fun newArray(size: Int): Array<BmxPaymentRecord?> = arrayOfNulls(size)
        }
    }
}
