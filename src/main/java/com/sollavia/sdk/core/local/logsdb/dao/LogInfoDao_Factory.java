/*
 * Dagger Factory whose get() throws a NullPointerException on every call.
 */
package com.sollavia.sdk.core.local.logsdb.dao;

import dagger.internal.Factory;

public final class LogInfoDao_Factory implements Factory {
  @Override
  public final Object get() {
    throw null;
  }
}
