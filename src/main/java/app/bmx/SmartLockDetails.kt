package app.bmx

import android.os.Parcelable

/**
 * The brand-specific part of a smart lock (its Lorneno or Yale ids). It travels in the lock's
 * parcel, so each kind is Parcelable.
 */
interface SmartLockDetails : Parcelable
