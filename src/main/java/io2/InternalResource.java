/*
 * Declares a package-private abstract subtype of ResourceBase with no added members.
 */
package io2;

 abstract class InternalResource extends ResourceBase {
}
