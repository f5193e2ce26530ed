/*
 * Describes a bundle of paid and free entries with its cost, and makes it Parcelable for passing
 * between Android components. Derived properties format the cost and count the total entries, and
 * getDiscountedCost prices the bundle after entry credits.
 */
package com.landetix.itvandroidsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.max

data class PaymentBundle(
    val id: Long,
    val versionId: Long,
    val text: String?,
    val paid: Int,
    val free: Int,
    val tokens: Long,
    val cost: Long,
    val isBestValue: Boolean
) : Parcelable {
    /**
     * Divides cost by 100, so a cost of 250 becomes "2.5".
     */
    val costAsPaymentString get() = "${cost / 100.0f}"

    val totalEntries
        get() = paid + free

    constructor(source: Parcel) : this(
        source.readLong(),
        source.readLong(),
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readLong(),
        source.readLong(),
        1 == source.readInt()
    )

    /**
     * Prices each paid entry equally: cost 500, paid 5 and 2 credits give 100 × 3 = 300, and
     * credits above paid clamp the result to 0.
     */
    fun getDiscountedCost(entryCredits: Int): Long {
        val costPerUnit = cost.toFloat() / paid
        val costToPay = max(0, paid - entryCredits).toFloat()
        return Math.round(costPerUnit * costToPay).toLong()
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them, so reordering either
     * side corrupts restored bundles; isBestValue travels as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeLong(versionId)
        writeString(text)
        writeInt(paid)
        writeInt(free)
        writeLong(tokens)
        writeLong(cost)
        writeInt((if (isBestValue) 1 else 0))
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentBundle> =
            object : Parcelable.Creator<PaymentBundle> {
                override fun createFromParcel(source: Parcel): PaymentBundle =
                    PaymentBundle(source)
                override fun newArray(size: Int): Array<PaymentBundle?> = arrayOfNulls(size)
            }
    }
}
