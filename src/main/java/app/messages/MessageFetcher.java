package app.messages;

import android.accounts.NetworkErrorException;

import com.apollographql.apollo3.cache.normalized.FetchPolicy;

import coroutines.Resumable;

import flow.core.DataStream;

import java.util.List;

public interface MessageFetcher {
  DataStream fetchMessages(List snapshotLockIds, String chatLocalFilter, FetchPolicy fetchPolicy);

  Object fetchMessage(String messageId, Resumable continuation) throws NetworkErrorException;

  // Uses FetchPolicy.CacheAndNetwork when bit 4 of the mask is set.
  static DataStream fetchMessages$default(MessageFetcher fetcher, List snapshotLockIds, String chatLocalFilter, FetchPolicy fetchPolicy, int mask, Object marker) {
    // A non-null marker signals a super call, which this default-argument bridge rejects.
    if (marker != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMessages");
    } else {
      // Mask value 4 marks the third argument as omitted; any fetchPolicy passed in is then
      // replaced.
      if ((mask & 4) != 0) {
        fetchPolicy = FetchPolicy.CacheAndNetwork;
      }

      return fetcher.fetchMessages(snapshotLockIds, chatLocalFilter, fetchPolicy);
    }
  }
}
