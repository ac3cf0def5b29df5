/*
 * Contract for producing a ReviewApp and for binding an existing one.
 */
package app.api.mapper;

import app.review.ReviewApp;

public interface EventMapper {
    public ReviewApp create();
    public void bind(ReviewApp value);
}
