/*
 * Declares a public abstract subtype of BaseResource that adds no members.
 */
package io2;

public abstract class Resource2 extends BaseResource {
}
