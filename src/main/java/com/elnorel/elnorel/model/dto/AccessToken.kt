/*
 * Four client-ID string constants, one for each environment name, held at the top level of the
 * package.
 */
package com.elnorel.elnorel.model.dto

const val CLIENT_ID_CUSTOM = "YOUR_CUSTOM_CLIENT_ID"
const val CLIENT_ID_PROD = "YOUR_PROD_CLIENT_ID"
const val CLIENT_ID_SANDBOX = "YOUR_SANDBOX_CLIENT_ID"
const val CLIENT_ID_TEST = "YOUR_TEST_CLIENT_ID"
