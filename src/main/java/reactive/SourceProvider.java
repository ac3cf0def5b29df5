/*
 * Declares one accessor that returns an Upstream.
 */
package reactive;

import streams.Upstream;

public interface SourceProvider {

   Upstream getUpstream();
}
