/*
 * Checked exception that carries no state beyond what Exception itself provides.
 */
package com.elnorel.elnorel.legacy.auth.registration.data;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class LinkExpiredException extends Exception {
}
