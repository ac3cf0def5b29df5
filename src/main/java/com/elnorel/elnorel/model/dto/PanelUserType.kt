package com.elnorel.elnorel.model.dto

/** The kind of panel user that a call or a door release came from. */
enum class PanelUserType {
    DEFAULT,
}
