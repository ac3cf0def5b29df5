/*
 * Declares an empty JSON:API resource registered under the type "default", with no attributes of
 * its own.
 */
package com.elnorel.elnorel.network.rest

import moe.banana.jsonapi2.JsonApi
import moe.banana.jsonapi2.Resource

@JsonApi(type = "default")
class Unknown : Resource()
