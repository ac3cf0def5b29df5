/*
 * Declares an annotation with no elements, so it can only act as a plain marker.
 */
package analytics.pairs;

public @interface SdkMarker {
}
