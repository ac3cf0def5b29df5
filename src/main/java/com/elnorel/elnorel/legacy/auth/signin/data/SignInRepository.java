/*
 * Sign-in repository contract, where attemptLogin has the Java shape of a Kotlin suspend function:
 * it takes a Continuation for a Boolean and returns Object.
 */
package com.elnorel.elnorel.legacy.auth.signin.data;

import com.elnorel.elnorel.legacy.preferences.AccountType;

import kotlin.coroutines.Continuation;

public interface SignInRepository {

    Object attemptLogin(Continuation<? super Boolean> continuation);

    void saveAccountType(AccountType type);

    void updateLoggedInStatus(boolean isLoggedIn);
}
