/*
 * Lists reservation states, each giving a lowercase string for queries and a string resource id
 * for display.
 */
package com.elnorel.elnorel.domain.model

import com.elnorel.elnorel.R

enum class ReservationStatus {
  REQUESTED {
    override val queryString = "requested"
    override val uiTextResourceId = R.string.reservation_status_requested
  },
  IN_PROGRESS {
    override val queryString = "in_progress"
    override val uiTextResourceId = R.string.reservation_status_in_progress
  },
  SCHEDULED {
    override val queryString = "scheduled"
    override val uiTextResourceId = R.string.reservation_status_scheduled
  },
  COMPLETED {
    override val queryString = "completed"
    override val uiTextResourceId = R.string.reservation_status_expired
  };

  /**
   * Both properties are abstract, so every constant must supply its own values.
   */
  abstract val queryString: String

  abstract val uiTextResourceId: Int
}
