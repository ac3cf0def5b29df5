/*
 * Declares one call that takes an Apollo request and returns a response stream.
 */
package apollo.interceptor;

import com.apollographql.apollo3.api.ApolloRequest;
import flow.core.ResponseStream;

public interface RequestChain {
  ResponseStream proceed(ApolloRequest<?> request);
}
