package com.tortatix.app.picisx.net;

/**
 * The same envelope as ApiResult, under the name the newer screens use.
 */
public class ApiResponse<T> extends ApiResult<T> {
}
