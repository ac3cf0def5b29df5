/*
 * Enumerates the four kinds of screen an ExternalLink can open.
 */
package com.elnorel.elnorel.model.domain

enum class ExternalLinkType {
    VIEW_RESERVATION_MAIN_PAGE,
    VIEW_RESERVATION_DETAIL,
    VIEW_PRIVACY_POLICY,
    VIEW_DEFAULT;
}
