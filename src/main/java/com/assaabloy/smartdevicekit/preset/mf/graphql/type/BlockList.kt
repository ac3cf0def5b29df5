/*
 * Pairs a required badgeId string with a required email string.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type

data class BlockList(
  val badgeId: String,
  val email: String
)
