package com.elnorel.elnorel.model.domain

/** The section of the account screen's menu that an option belongs to. */
enum class MenuCategory {
    ACCOUNT,
    PREFERENCES,
}
