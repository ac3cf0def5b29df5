package com.elnorel.elnorel.domain.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ElnoRelApplication

@StabilityInferred(parameters = 0)
data class BmxUnit(
  val id: String,
  private val label: String
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BmxUnit> = object : Parcelable.Creator<BmxUnit> {
      override fun createFromParcel(parcel: Parcel): BmxUnit {
        return BmxUnit(
          parcel.readString()!!, parcel.readString()!!
        )
      }

      override fun newArray(size: Int): Array<BmxUnit?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * A unit's label is coming from the API with some different combinations.
   * If the label has fewer than 3 letters we prepend the unit
   * label to get a readable title. Something like
   * "Unit 1103"
   * "Unit 12"
   * "Unit 1"
   * "Unit A104"
   * "1" => "Unit 1"
   * "A104" => "Unit A104"
   * "LOT1" => "LOT1"
   */
  fun getDisplayLabel(): String {
    // Only letters count, wherever they are. "A104" has one letter, so it gets the prefix. "LOT1"
    // has three, so it is shown unchanged. The prefix comes from app resources and follows the
    // app's locale.
    return if (label.count { it.isLetter() } < 3) {
      "${ElnoRelApplication.getAppResources().getString(R.string.home_fragment_unit)} $label"
    } else {
      label
    }
  }
  override fun describeContents(): Int {
    return 0
  }

  /**
   * Same order createFromParcel reads: id, then label.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(id)
    out.writeString(label)
  }
}
