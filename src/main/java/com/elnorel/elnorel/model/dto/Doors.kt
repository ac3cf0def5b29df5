/*
 * Maps the GraphQL door release type onto Door.VisitorType. Any constant other than VISITOR or
 * DELIVERY, including UNKNOWN__, becomes UNKNOWN.
 */
package com.elnorel.elnorel.model.dto

import com.elnorel.gql.denizen.type.DoorReleaseTypesEnum

fun DoorReleaseTypesEnum.toDoorReleaseMethod(): Door.VisitorType{
    return when (this) {
        DoorReleaseTypesEnum.VISITOR -> Door.VisitorType.VISITOR
        DoorReleaseTypesEnum.DELIVERY -> Door.VisitorType.DELIVERY
        DoorReleaseTypesEnum.UNKNOWN__ -> Door.VisitorType.UNKNOWN
        else -> Door.VisitorType.UNKNOWN
    }
}
