package com.sollavia.sdk.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is used to mark internal API members within the SDK modules. Usage of annotated elements is not
 * advised!
 */
@Retention(RetentionPolicy.CLASS)
public @interface InternalApi {
}
