package com.elnorel.elnorel.model.dto

import moe.banana.jsonapi2.JsonApi

/**
 * The reservation that the server sends back for a settings update (PATCH). It is read as the
 * reservation it updates, so callers take it as an [ApiAmenityReservation].
 */
@JsonApi(type = "amenity_space_reservations")
class PatchApiAmenityReservation : ApiAmenityReservation()
