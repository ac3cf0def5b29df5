/*
 * Holds one feedback record (ids, message, condition, linked item, timestamps, sender and IP) with
 * a toString that prints every field in declaration order.
 */
package com.elnorel.elnorel.model.dto;

import java.util.Date;

public class FeedbackResponse {

	long id;

	String message;
	String condition;
	long feedbackable_id;
	String feedbackable_type;
	Date updated_at;
	Date created_at;
	String from;
	String ip;

	@Override
	public String toString() {
		// String fields are wrapped in quotes, so a null one prints as 'null'; the longs and the
		// two Date fields are printed unquoted.
		return "FeedbackResponse{" +
				"id=" + id +
				", message='" + message + '\'' +
				", condition='" + condition + '\'' +
				", feedbackable_id=" + feedbackable_id +
				", feedbackable_type='" + feedbackable_type + '\'' +
				", updated_at=" + updated_at +
				", created_at=" + created_at +
				", from='" + from + '\'' +
				", ip='" + ip + '\'' +
				'}';
	}
}
