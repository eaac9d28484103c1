/*
 * Holds everything HttpRequester needs for one request: URL, method code, timeouts, params,
 * headers, referer, proxy, and the charset and encoder that turn params into a query string.
 * Instances come only from the create factories, which return null for a null Context or an empty
 * URL and pick a proxy from the current network during construction. buildQuery joins the params
 * through the installed ParamEncoder, by default DEFAULT_ENCODER, and openConnection uses the
 * result both as the GET query and as the POST or PUT body.
 */
package com.syvetro.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.tortatix.customview.util.NetworkUtils;

public class RequestConfig
{

    /**
     * Method codes matched by the switch in HttpRequester.openConnection; any other value makes it
     * throw IllegalArgumentException.
     */
    public static final short METHOD_GET = 0x00;

    public static final short METHOD_POST = 0x01;

    public static final short METHOD_PUT = 0x02;

    public static final short METHOD_DELETE = 0x03;

    public final static String DEFAULT_CHARSET = "UTF-8";

    public final static String GBK_CHARSET = "GBK";

    public static final int DEFAULT_CONNECT_TIMEOUT = 5000;

    public static final int DEFAULT_READ_TIMEOUT = 5000;

    /**
     * Sent by openConnection as the Content-Type of POST requests.
     */
    public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded;charset="
            + DEFAULT_CHARSET;

    public static final String DEFAULT_USER_AGENT = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)";

    private String url;

    private short method;

    /**
     * buildQuery passes this name to the encoder for URLEncoder; an unsupported name makes
     * DEFAULT_ENCODER throw a RuntimeException.
     */
    private String charset = DEFAULT_CHARSET;

    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    private int readTimeout = DEFAULT_READ_TIMEOUT;

    private String contentType = FORM_CONTENT_TYPE;

    private String userAgent = DEFAULT_USER_AGENT;

    private String referer;

    /**
     * Starts as an empty map so addParam works at once; after setParams(null), addParam does
     * nothing and buildQuery returns null.
     */
    private Map<String, String> params = new HashMap<String, String>();

    private Map<String, String> headers = new HashMap<String, String>();

    private Proxy proxy;

    private ParamEncoder encoder = DEFAULT_ENCODER;

    /**
     * Joins pairs as key=value with &, URL-encoding only the value and skipping entries with an
     * empty key or value; e.g. {a=1, b=x y, c=""} gives a=1&b=x+y in the map's iteration order.
     */
    private static ParamEncoder DEFAULT_ENCODER = new ParamEncoder()
    {
        public String encode(String charset, Map<String, String> params)
        {
            if (params == null)
                return null;

            StringBuilder querys = new StringBuilder();
            for (String key : params.keySet())
            {
                String value = params.get(key);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;

                try
                {
                    querys.append(key).append("=")
                            .append(URLEncoder.encode(value, charset)).append("&");
                } catch (UnsupportedEncodingException e)
                {
                    throw new RuntimeException(e.getMessage());
                }
            }
            // Removes the trailing & left by the last pair; with no pairs the builder is empty and
            // an empty string is returned.
            if (querys.length() > 1)
            {
                querys.deleteCharAt(querys.length() - 1);
            }
            return querys.toString();
        }
    };

    public static interface ParamEncoder
    {
        public String encode(String charSet, Map<String, String> params);
    }

    public void setEncoder(ParamEncoder encoder)
    {
        this.encoder = encoder;
    }

    /**
     * Proxy selection runs here, so it reflects the network state when the config is built.
     */
    private RequestConfig(Context context, String url, short method)
    {
        this.url = url;
        this.method = method;
        configureProxy(context);
    }

    public static RequestConfig create(Context c, String url, short method)
    {
        if (null == c || TextUtils.isEmpty(url))
        {
            return null;
        }
        RequestConfig connConfig = new RequestConfig(c, url,
                method);

        return connConfig;
    }

    /**
     * A null params keeps the default empty map; a non-null map is stored as is, so later addParam
     * calls change the caller's map.
     */
    public static RequestConfig createWithParams(Context c, String url, short method,
                                                 Map<String, String> params)
    {
        if (null == c || TextUtils.isEmpty(url))
        {
            return null;
        }
        RequestConfig connConfig = new RequestConfig(c, url,
                method);

        if (null != params)
            connConfig.params = params;
        return connConfig;
    }

    /**
     * An HTTP proxy is set only on a mobile network on JELLY_BEAN or lower, and only when an
     * address is available. Runs in the constructor, so setProxy afterwards overrides it.
     */
    private void configureProxy(Context context)
    {
        NetworkUtils networkUtils = NetworkUtils.getInstance(context);
        if (networkUtils.getNetworkType() == ConnectivityManager.TYPE_MOBILE)
        {
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                InetSocketAddress addr = networkUtils.getProxyAddress();
                if (addr != null)
                {
                    proxy = new Proxy(Proxy.Type.HTTP, addr);
                }
            } else
            {
                proxy = null;
            }
        } else
        {
            proxy = null;
        }
    }

    public String getReferer()
    {
        return referer;
    }

    public void setReferer(String referer)
    {
        this.referer = referer;
    }

    /**
     * Ignores empty keys; a null or empty value is stored but dropped later by DEFAULT_ENCODER.
     */
    public void addParam(String key, String value)
    {
        if (params == null || TextUtils.isEmpty(key))
            return;

        params.put(key, value);
    }

    public void setParams(Map<String, String> params)
    {
        this.params = params;
    }

    public void setHeaders(Map<String, String> headers)
    {
        this.headers = headers;
    }

    public Map<String, String> getHeaders()
    {
        return this.headers;
    }

    public String getUrl()
    {
        return url;
    }

    public short getMethod()
    {
        return method;
    }

    public Map<String, String> getParams()
    {
        return params;
    }

    public String getCharset()
    {
        return charset;
    }

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout()
    {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }

    public Proxy getProxy()
    {
        return proxy;
    }

    public void setProxy(Proxy proxy)
    {
        this.proxy = proxy;
    }

    /**
     * Returns null when params is null; with the default encoder, an empty or fully skipped map
     * gives an empty string.
     */
    public String buildQuery()
    {
        return encoder.encode(charset, params);
    }

    /**
     * Ignores empty keys; openConnection sends each stored value through addRequestProperty.
     */
    public void addHeader(String key, String value)
    {
        if (headers == null || TextUtils.isEmpty(key))
            return;

        headers.put(key, value);
    }

}
