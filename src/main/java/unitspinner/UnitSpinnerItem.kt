/*
 * Models one unit choice for a spinner, with display text built from the building and unit and
 * equality based on all four fields.
 */
package unitspinner

class UnitSpinnerItem(
        val buildingName: String,
        val unitLabel: String,
        val selected: Boolean,
        val appendedText: String
) {

    /**
     * Given building "North", unit "4B" and appendedText " (current)", the result is "North - 4B
     * (current)"; appended text is joined with no separator.
     */
    fun getDisplayText(): String {
        var text = "$buildingName - $unitLabel"
        if (appendedText.isNotEmpty()) {
            text += appendedText
        }
        return text
    }

    /**
     * selected is part of equality, so the same unit counts as different when only its selection
     * changes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnitSpinnerItem) return false

        if (buildingName != other.buildingName) return false
        if (unitLabel != other.unitLabel) return false
        if (selected != other.selected) return false
        return appendedText == other.appendedText
    }

    /**
     * Combines the same four fields as equals, so equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = buildingName.hashCode()
        result = 31 * result + unitLabel.hashCode()
        result = 31 * result + selected.hashCode()
        result = 31 * result + appendedText.hashCode()
        return result
    }

    /**
     * Prints selected under the label isSelected.
     */
    override fun toString(): String {
        return "UnitSpinnerItem(" +
                "buildingName=" + buildingName +
                ", unitLabel=" + unitLabel +
                ", isSelected=" + selected +
                ", appendedText=" + appendedText +
                ")"
    }
}
