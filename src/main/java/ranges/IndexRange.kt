package ranges

import analytics.pairs.GlobalIndex

/** A run of a lock's event log indices to read, both ends included. */
typealias IndexRange = UIntRange

/** The indices [fromIndex]..[toIndex] ([toIndex] taken as unsigned). */
fun IndexRange(fromIndex: GlobalIndex, toIndex: Int): IndexRange = fromIndex..toIndex.toUInt()
