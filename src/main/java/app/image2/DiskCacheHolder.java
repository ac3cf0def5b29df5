/*
 * Lazily builds one shared disk cache in an image_cache folder under the context's cache directory
 * and hands back that same instance on later calls.
 */
package app.image2;

import android.content.Context;

import coil.disk.DiskCache;

import io2.Resource2;

public final class DiskCacheHolder {
  private static DiskCache cache;
  public static final DiskCacheHolder INSTANCE = new DiskCacheHolder();

  private DiskCacheHolder() {
  }

  /**
   * Synchronized so that concurrent first calls cannot build two caches; the context matters only
   * on the first call.
   */
  public final synchronized DiskCache getDiskCache(Context context) {
    DiskCache it = cache;
    if (it == null) {
      DiskCache created = (new DiskCache.Builder()).directory(Resource2.resolve(ImageUtils.getSafeCacheDir(context), "image_cache")).build();
      cache = created;
      it = created;
    }

    return it;
  }
}
