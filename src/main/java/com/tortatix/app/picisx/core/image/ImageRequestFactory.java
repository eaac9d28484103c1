/*
 * Builds Fresco ImageRequestBuilder objects from an Image or a URL string. It picks either a local
 * color-resource placeholder or a network request that is allowed a full fetch.
 */
package com.tortatix.app.picisx.core.image;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.model.Image;

/**
 * Fresco 图片请求工厂
 *
 */
public class ImageRequestFactory {
  /**
   * 根据Image对象构造请求参数
   *
   * @param image   Image对象
   * @return RequestBuilder
   * @see ImageRequestBuilder
   */
  public static ImageRequestBuilder createRequest(@NonNull Image image) {
    // An empty URL yields a low-priority request for the album_load_bg color resource. Otherwise
    // animated images use ImageType DEFAULT, which Fresco stores in the main disk cache
    // (gif_image_cache, 200M), while still images use SMALL and land in the 50M image_cache; the
    // request is resized to the image's width and height.
    return TextUtils.isEmpty(image.getUrl()) ?
        ImageRequestBuilder.newBuilderWithResourceId(R.color.album_load_bg)
            .setImageType(ImageRequest.ImageType.SMALL)
            .setRequestPriority(Priority.LOW) :
        ImageRequestBuilder.newBuilderWithSource(Uri.parse(image.getUrl()))
            .setImageType(image.isAnimation() ? ImageRequest.ImageType.DEFAULT : ImageRequest.ImageType.SMALL)
            .setResizeOptions(new ResizeOptions(image.width, image.height))
            .setRequestPriority(Priority.MEDIUM)
            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
  }

  /**
   * 根据图片url构造请求参数
   *
   * @param imageUrl   图片url
   * @return RequestBuilder
   * @see ImageRequestBuilder
   */
  public static ImageRequestBuilder createRequestFromUrl(@NonNull String imageUrl) {
    // Same as createRequest but with no resize options, and always SMALL, since a bare URL carries
    // no animation flag.
    return TextUtils.isEmpty(imageUrl) ?
        ImageRequestBuilder.newBuilderWithResourceId(R.color.album_load_bg)
            .setImageType(ImageRequest.ImageType.SMALL)
            .setRequestPriority(Priority.LOW) :
        ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
            .setImageType(ImageRequest.ImageType.SMALL)
            .setRequestPriority(Priority.MEDIUM)
            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
  }
}
