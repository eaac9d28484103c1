/*
 * Singleton OkHttp interceptor installed by FrescoImageLoader.createOkHttpClient. It hands each
 * intercepted call to FrescoImageLoader.rewriteCacheControl, which marks the request no-store
 * before it proceeds.
 */
package com.tortatix.app.picisx.core.image;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

// 为请求设置缓存控制的拦截器
final class OfflineCacheInterceptor implements Interceptor {

  private static final OfflineCacheInterceptor INSTANCE = new OfflineCacheInterceptor();

  private OfflineCacheInterceptor() {

  }

  public static Interceptor getInstance() {
    return INSTANCE;
  }

  @Override
  public Response intercept(Chain chain)
      throws IOException {
    return FrescoImageLoader.rewriteCacheControl(chain);
  }
}
