/*
 * A fixed set of four external link kinds, compared by identity rather than by string.
 */
package com.elnorel.elnorel.domain.dto;

public enum ExternalLinkType {
    VIEW_RESERVATION_MAIN_PAGE,
    VIEW_RESERVATION_DETAIL,
    VIEW_PRIVACY_POLICY,
    VIEW_DEFAULT
}
