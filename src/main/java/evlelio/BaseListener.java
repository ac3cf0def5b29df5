package evlelio;

/**
 * Common type of the SDK's listeners. The SDK keeps its listeners by this type and hands each
 * event to the ones that implement the matching sub-interface.
 */
public interface BaseListener {
}
