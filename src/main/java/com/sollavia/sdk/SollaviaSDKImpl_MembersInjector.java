package com.sollavia.sdk;

import dagger.MembersInjector;

public final class SollaviaSDKImpl_MembersInjector implements MembersInjector<SollaviaSDKImpl> {
}
