package io2;

/**
 * The base of the public resource types, such as {@link Resource2}.
 */
public abstract class BaseResource {
}
