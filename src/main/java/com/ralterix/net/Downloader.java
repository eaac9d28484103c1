/*
 * Builds and sends the upgrade-check request and downloads update files through one shared
 * HttpConnection. checkUpgrade collects the body parameters and derives an expiry time. It signs
 * them with the user token, app key and expiry, packs these into User-Agent and Authorization
 * headers, and posts to the URL from DownloadParams. JsonHelper parses the response text into a
 * StandardBaseResult. initAppBaseInfo should run before checkUpgrade, since the app id and key
 * feed both headers and signature; setUserInfo replaces the default token used in both.
 */
package com.ralterix.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ralterix.bean.StandardBaseResult;
import com.ralterix.bean.UpgradeInfo;
import com.ralterix.log.LogControl;
import com.ralterix.utils.DeviceUtil;
import com.ralterix.utils.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载器
 */
public class Downloader {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile Downloader INSTANCE = null;
    private HttpConnection mHttpConnection;
    private Context mContext;
    private int mAppId;
    private String mAppKey;
    private String mUserToken = "defaultToken";

    private Downloader(Context context) {
        // Keeps the application context, not the caller's, since this singleton is held
        // statically.
        this.mContext = context.getApplicationContext();
        mHttpConnection = new HttpConnection();
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static Downloader getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (Downloader.class) {
                if (INSTANCE == null)
                    INSTANCE = new Downloader(context);
            }
        }
        return INSTANCE;
    }

    protected String getPostResultContent(String url, HashMap<String, String> headerParams, Map<String, String> requestParams, boolean useHttps) {
        // Passing -1 for both timeouts leaves HttpRequest's own timeouts in place, as the checks
        // below skip negative values; the short 1 is the request type this POST path passes on.
        return getResultContentWithHeader(url, headerParams, requestParams, -1, -1, "UTF-8", (short) 1, useHttps);
    }

    /**
     * 发送请求，返回结果字符串
     */
    protected String getResultContentWithHeader(String url, HashMap<String, String> headerParams, Map<String, String> requestParams,
                                                int connectTimeout, int readTimeout, final String encode, short requestType, boolean useHttps) {
        HttpRequest httpRequest = new HttpRequest(mContext, url, requestType, requestParams);
        if (useHttps)
            httpRequest.updateUrlForHttps();
        if (headerParams != null && !headerParams.isEmpty()) {
            httpRequest.setHeaderParams(headerParams);
        }
        // An unsupported charset name makes this encoder print the stack trace and yield an empty
        // string instead of throwing.
        httpRequest.setParamEncoder(new HttpRequest.ParamEncoder() {

            @Override
            public String encodeParams(Map<String, String> map) {
                String encodeParams = "";
                try {
                    encodeParams = Downloader.this.encodeParams(map, encode);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return encodeParams;
            }
        });
        if (connectTimeout > -1) {
            httpRequest.setConnectTimeOut(connectTimeout);
        }
        if (readTimeout > -1) {
            httpRequest.setReadTimeOut(readTimeout);
        }
        return mHttpConnection.getContent(httpRequest);
    }

    /**
     * 配置标准Result<T> Post请求
     */
    protected <T> StandardBaseResult<T> sendStandardPostRequest(String url, HashMap<String, String> headerParams, Map<String, String> requestParams, boolean useHttps, TypeToken<StandardBaseResult<T>> tToken) {
        // Starts from an empty result, so an empty response or a parse exception still returns a
        // non-null object; callers must check its contents, not null.
        StandardBaseResult<T> baseResult = new StandardBaseResult<>();
        String responseStr = "";
        // 只记录请求头的键名，避免令牌和签名写入日志
        LogControl.i("UpgradeHelper", "net_request_info:" + "[url:" + url + "]" + "[headerParams:" + headerParams.keySet().toString() + "]"
                + "[requestParams:" + requestParams.toString() + "]" + "[isUseHttps:" + useHttps + "]");
        responseStr = getPostResultContent(url, headerParams, requestParams, useHttps);
        LogControl.i("UpgradeHelper", "net_response_info:" + "[responseStr:" + responseStr + "]" + "[requestUrl:" + url + "]");
        if (!TextUtils.isEmpty(responseStr)) {
            try {
                baseResult = JsonHelper.getResultBean(responseStr, tToken);
            } catch (Exception e) {
                LogControl.d("UpgradeHelper", "sendStandardPostRequest " + e.getMessage());
            }
        }
        return baseResult;
    }

    public void initAppBaseInfo(int appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    public void setUserInfo(String token) {
        mUserToken = token;
    }

    /**
     * 检查更新
     */
    public StandardBaseResult<UpgradeInfo> checkUpgrade(String userId, String versionCode, String isPatchUpdate, long serverTime) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("user_id", userId);
        requestParams.put("version_code", versionCode);
        requestParams.put("is_patch_update", isPatchUpdate);
        // With the default interval of 10000 ms the expiry is ten seconds past the server time, or
        // past the device clock when serverTime is 0.
        String expireTime = getParamExpires(DownloadParams.API_PARAM_EXPIRES_TIME_INTERVAL, serverTime);
        // The signature covers the same map that becomes the body, so a parameter added after this
        // line would be sent but not signed.
        HashMap<String, String> headerParams = getHeaderParams(versionCode, getParamSign(requestParams, expireTime), DeviceUtil.getUniqueId(mContext), expireTime);
        // False means the URL is used as given, without updateUrlForHttps.
        return sendStandardPostRequest(DownloadParams.getAppCheckUpgradeApi(), headerParams, requestParams, false,
                new TypeToken<StandardBaseResult<UpgradeInfo>>() {
                });
    }

    /**
     * 下载文件
     */
    public boolean downloadFile(String filePath, String downloadUrl, DownloadHandler downloadHandler) {
        boolean downSuccess = false;
        // A null or empty path or URL returns false before any file is touched.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(downloadUrl))
            return false;
        File file = new File(filePath);

        HashMap<String, String> headerParams = new HashMap<>();
        // The empty map goes in as request parameters, so the download carries none; 0 is the
        // request type passed here.
        HttpRequest httpRequest = new HttpRequest(mContext, downloadUrl, (short) 0, headerParams);
        // Removes any existing file at the path before downloading; the result of delete is not
        // checked.
        if (file.exists())
            file.delete();
        downSuccess = mHttpConnection.downloadFile(httpRequest, file, downloadHandler);
        return downSuccess;
    }

    public void cancelDownload() {
        mHttpConnection.cancelDownload();
    }

    /**
     * 编码参数
     */
    protected String encodeParams(Map<String, String> paramsMap, String encode) throws UnsupportedEncodingException {

        // A null map gives null, not an empty string.
        if (paramsMap == null)
            return null;

        final StringBuilder paramsBuilder = new StringBuilder();
        if (StringUtil.isNullOrEmpty(encode))
            encode = "UTF-8";

        for (String key : paramsMap.keySet()) {
            String value = paramsMap.get(key);
            // Null or empty values are left out entirely, key included.
            if (!StringUtil.isNullOrEmpty(value)) {
                paramsBuilder.append(key).append("=").append(URLEncoder.encode(value, encode)).append("&");
            }
        }
        // Drops the trailing ampersand: {a=1, b="x y"} builds a=1&b=x+y& and ends as a=1&b=x+y,
        // though HashMap order may differ.
        if (paramsBuilder.length() > 1)
            paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);
        return paramsBuilder.toString();
    }

    /**
     * 获取加密到期时间
     */
    protected String getParamExpires(int expiresTimeInterval, long receivedServerTime) {
        String tempExpires;
        // A non-zero server time is taken as seconds: interval 10000 and server time 1700000000
        // give "1700000010". Integer division drops any fraction, so an interval of 1500 adds only
        // 1 second.
        if (receivedServerTime != 0) {
            tempExpires = String.valueOf(expiresTimeInterval / 1000 + receivedServerTime);
        } else {
            // Without server time, the device clock in milliseconds plus the interval is divided
            // down to seconds: 1700000000000 + 10000 gives "1700000010".
            tempExpires = String.valueOf((System.currentTimeMillis() + expiresTimeInterval) / 1000);
        }
        return tempExpires;
    }

    /**
     * 生成Header 参数
     */
    protected HashMap<String, String> getHeaderParams(String appVersion, String sign, String device, String expires) {
        HashMap<String, String> headerParams = new HashMap<>();
        String userAgentFlag = "UpgradeHelper_" + mAppId;
        headerParams.put("User-Agent", userAgentFlag + " " + appVersion);
        // Joins rule version, app id, token, sign, device id and expiry as key=value pairs split
        // by &; none of the values are URL-encoded.
        headerParams.put("Authorization", DownloadParams.API_PARAM_RULE_VERSION + " " + "app_id=" + mAppId
                + "&" + "app_token=" + mUserToken
                + "&" + "app_sign=" + sign
                + "&" + "app_device=" + device
                + "&" + "app_expires=" + expires);
        return headerParams;
    }

    /**
     * 生成sign 参数，按键名排序后拼接再做 MD5
     */
    protected String getParamSign(HashMap<String, String> requestParam, String expire_time) {
        final StringBuilder signParamsBuilder = new StringBuilder();
        Object[] keysObjs = requestParam.keySet().toArray();
        // Sorting gives a fixed order regardless of HashMap iteration: is_patch_update, user_id
        // and version_code yield is_patch_update=…&user_id=…&version_code=….
        Arrays.sort(keysObjs);
        for (int i = 0; i < keysObjs.length; i++) {
            signParamsBuilder.append(keysObjs[i]).append("=").append(requestParam.get(keysObjs[i]));
            if (i < keysObjs.length - 1) {
                signParamsBuilder.append("&");
            }
        }
        // Token, app key and expiry are appended with no separators in this fixed order; changing
        // the order changes the MD5.
        String signSrc = signParamsBuilder.toString() + mUserToken + mAppKey + expire_time;
        return StringUtil.MD5(signSrc);
    }
}
