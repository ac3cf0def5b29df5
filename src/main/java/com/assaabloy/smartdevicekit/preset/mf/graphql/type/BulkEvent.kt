/*
 * Holds one lock event; accessCodeId defaults to Optional.Absent and is omitted unless set.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.Optional

data class BulkEvent(
  val accessCodeId: Optional<String?> = Optional.Absent,
  val eventCode: String,
  val eventIndex: Any,
  val lockId: String,
  val timestamp: Int
)
