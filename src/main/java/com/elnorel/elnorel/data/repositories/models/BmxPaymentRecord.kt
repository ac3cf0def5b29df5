/*
 * Represents one payment (type, amount, date) as a list item that can be passed through a Parcel.
 * writeToParcel writes the type name, the amount and the date in that order. PaymentRecordCreator
 * reads them back in that same order, so both methods must change together.
 */
package com.elnorel.elnorel.data.repositories.models

import android.os.Parcel
import android.os.Parcelable
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.common.adapters.lists.ListItem
import java.util.Date

data class BmxPaymentRecord(
    val paymentType: PaymentType,
    val amount: Long,
    val date: Date
) : Parcelable, ListItem {

    /**
     * Each constant supplies a string resource id for display; OTHER shows the generic unknown
     * text.
     */
    enum class PaymentType {
        CASH {
            override val uiDisplayString = R.string.payment_type_cash
        },
        CREDIT {
            override val uiDisplayString = R.string.payment_type_credit
        },
        OTHER {
            override val uiDisplayString = R.string.common_unknown
        };

        abstract val uiDisplayString: Int
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // The type is stored by name, so renaming a constant makes older parcels fail in
            // valueOf with IllegalArgumentException.
            writeString(paymentType.name)
            writeLong(amount)
            writeSerializable(date)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BmxPaymentRecord> = PaymentRecordCreator()
    }

    class PaymentRecordCreator : Parcelable.Creator<BmxPaymentRecord> {

        override fun createFromParcel(`in`: Parcel) =
            with(`in`) {
                // A null type string fails on !!, and a non-Date serializable fails the cast.
                BmxPaymentRecord(
                    paymentType = PaymentType.valueOf(readString()!!),
                    amount = readLong(),
                    date = readSerializable() as Date
                )
            }

        override fun newArray(size: Int) =
            arrayOfNulls<BmxPaymentRecord>(size)
    }
}
