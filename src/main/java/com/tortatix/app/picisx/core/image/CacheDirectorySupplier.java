/*
 * Singleton supplier that Fresco's disk cache configs call for their base directory; it reads
 * FrescoImageLoader's cacheDirectory each time get runs.
 */
package com.tortatix.app.picisx.core.image;

import com.facebook.common.internal.Supplier;

final class CacheDirectorySupplier implements Supplier {

  private static final CacheDirectorySupplier INSTANCE = new CacheDirectorySupplier();

  private CacheDirectorySupplier() {
  }

  public static Supplier getInstance() {
    return INSTANCE;
  }

  @Override
  public Object get() {
    return FrescoImageLoader.getCacheFile();
  }
}
