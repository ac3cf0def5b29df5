package flow.core;

import kotlinx.coroutines.flow.Flow;

/**
 * The responses to one request, collected as a flow: what a request chain hands back.
 */
public interface ResponseStream extends Flow<Object> {
}
