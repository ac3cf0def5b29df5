package io2;

/**
 * The base of the package's resource types, such as {@link InternalResource}.
 */
abstract class ResourceBase {
}
