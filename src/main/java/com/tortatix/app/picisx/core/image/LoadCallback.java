package com.tortatix.app.picisx.core.image;

/**
 * Fresco 加载回调
 */
public interface LoadCallback {
    /**
     * 回调结果
     * @param result 校验结果，true - 图片已缓存，false - 未缓存或检测失败
     */
    void onResult(boolean result);
}
