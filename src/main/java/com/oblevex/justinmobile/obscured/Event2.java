package com.oblevex.justinmobile.obscured;

/**
 * A marker type with no members.
 */
public interface Event2 {
}
