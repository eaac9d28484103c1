/*
 * Mutable value object for one HTTP call. The constructor fixes context, url, method and params,
 * and setters add headers, timeouts, a custom param encoder and the response type. encodeParams
 * turns the params into a form string, updateUrlForHttps and isHttps rewrite and test the scheme,
 * and getProxy asks NetworkUtils for a proxy address through the stored context.
 */
package com.ralterix.net;

import android.content.Context;

import com.tortatix.customview.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One request for HttpConnection: url, method (0 GET, 1 POST, 2 PUT, 3 DELETE), form params, headers and
 * timeouts in milliseconds.
 */
public class HttpRequest {
    private Context mContext;
    private String mUrl;
    private short mMethod;
    private Map<String, String> mParams;
    private HashMap<String, String> mHeaderParams;
    /**
     * Optional; when set it replaces the default URL encoding entirely, including what a null map
     * gives.
     */
    private ParamEncoder mParamEncoder;
    /**
     * Both timeouts default to 5000 ms; a caller overrides them per request.
     */
    private int mConnectTimeOut = 5000;
    private int mReadTimeOut = 5000;
    private String mReferer;
    private String mRespContentType;

    public interface ParamEncoder {
        String encodeParams(Map<String, String> map);
    }

    public HttpRequest(Context context, String url, short method, Map<String, String> params) {
        this.mContext = context;
        this.mUrl = url;
        this.mMethod = method;
        this.mParams = params;
    }

    public void updateUrlForHttps() {
        if (mUrl != null && mUrl.startsWith("http:")) {
            mUrl = mUrl.replaceFirst("http:", "https:");
        }
    }

    public boolean isHttps() {
        return mUrl != null && mUrl.startsWith("https:");
    }

    /**
     * Params as a form string, through the encoder when one is set, else URL-encoded in UTF-8.
     */
    public String encodeParams() {
        if (mParamEncoder != null) {
            return mParamEncoder.encodeParams(mParams);
        }
        StringBuilder builder = new StringBuilder();
        // A null map gives an empty string, not null.
        if (mParams != null) {
            try {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    // The separator goes before every pair but the first, so {a=1, b=2} yields
                    // a=1&b=2 in the map's iteration order.
                    if (builder.length() > 0) builder.append('&');
                    // String.valueOf turns a null value into the text null rather than failing.
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return builder.toString();
    }

    /**
     * The mobile network's APN proxy, or null (HttpConnection uses it on API level 16 and below only).
     */
    public Proxy getProxy() {
        InetSocketAddress address = NetworkUtils.getInstance(mContext).getProxyAddress();
        // Only an HTTP-type Proxy is built; a null address gives null and no Proxy object.
        return address == null ? null : new Proxy(Proxy.Type.HTTP, address);
    }

    public void setParamEncoder(ParamEncoder paramEncoder) {
        this.mParamEncoder = paramEncoder;
    }

    public HashMap<String, String> getHeaderParams() {
        return mHeaderParams;
    }

    public void setHeaderParams(HashMap<String, String> headerParams) {
        this.mHeaderParams = headerParams;
    }

    public int getConnectTimeOut() {
        return mConnectTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.mConnectTimeOut = connectTimeOut;
    }

    public int getReadTimeOut() {
        return mReadTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.mReadTimeOut = readTimeOut;
    }

    public short getMethod() {
        return mMethod;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getReferer() {
        return mReferer;
    }

    public String getRespContentType() {
        return mRespContentType;
    }

    public void setRespContentType(String respContentType) {
        this.mRespContentType = respContentType;
    }
}
