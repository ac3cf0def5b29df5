/*
 * Declares one hook that gets an Apollo request and a RequestChain, and returns a response stream.
 */
package apollo.interceptor;

import com.apollographql.apollo3.api.ApolloRequest;
import flow.core.ResponseStream;

public interface RequestInterceptor {
  ResponseStream intercept(ApolloRequest<?> request, RequestChain chain);
}
