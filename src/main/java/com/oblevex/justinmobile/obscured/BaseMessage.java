/*
 * Abstract base type with no members, for message classes to extend.
 */
package com.oblevex.justinmobile.obscured;

public abstract class  BaseMessage {
}
