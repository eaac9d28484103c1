/*
 * Wraps a DefaultHttpClient behind the HttpClient interface and sets it up for Android use. The
 * static factories build params and a connection manager, then the constructor calls
 * applyDefaultParams, which fills in any unset user agent and timeouts, applies a proxy on older
 * API levels and puts the main-thread guard first among the request interceptors. The execute
 * overloads delegate to the wrapped client, and the executeAsync overloads run them on
 * PriorityAsyncTask.DEFAULT_EXECUTOR, passing the outcome, or null after an IOException, to a
 * callback. The static response handlers turn a 200 response into a string, JSON, bytes or a file,
 * and the executeFor helpers add fallback values. The wrapped client is the only shared state, so
 * every setter and interceptor call changes all later requests.
 */
package com.syvetro.http;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.os.ResultCallback;
import com.syvetro.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.List;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.CookieSpecRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安卓本地客户端实现
 */
public class AndroidHttpClient implements HttpClient {

    private static final String TAG = AndroidHttpClient.class.getSimpleName();

    private static final String CHARSET_GBK = "gbk";

    /**
     * Sent as the User-Agent only when the caller's params have none; applyDefaultParams never
     * replaces a value that is already set.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.10 (KHTML, like Gecko) Chrome/23.0.1262.0 Safari/537.10";

    /**
     * A zero-length array has no elements that can change, so this one instance is returned for
     * every failed or short byte read.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    // Content-Type keywords whose body is read as text
    private static String[] CONTENT_SUBTYPES = {"text", "json", "xml", "octet-stream"};

    /**
     * Plain substring matching, so "application/xhtml+xml" matches "xml" and "text/html" matches
     * "text". A null or empty src gives false without looking at dest.
     */
    private static boolean containsAny(String src, String[] dest) {
        if (!TextUtils.isEmpty(src)) {
            for (String s : dest) {
                if (src.contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Added at index 0 by applyDefaultParams, so it runs before every request interceptor added
     * later without an index.
     */
    private static final HttpRequestInterceptor THREAD_GUARD = new HttpRequestInterceptor() {

        @Override
        public void process(HttpRequest request, HttpContext context) {
            // Plain worker threads have no Looper, so myLooper() is null for them and they pass;
            // only a thread running the main looper is rejected.
            if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException("This thread forbids HTTP requests");
            }
        }
    };

    /**
     * Yields "" for a non-200 status, for a missing Content-Type, or for a type matching none of
     * CONTENT_SUBTYPES, for example "image/png".
     */
    public static final ResponseHandler<String> STRING_HANDLER = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            return readString(response);
        }

        // 返回字符串结果
        public String readString(HttpResponse response) throws IOException {
            // Stays "" unless a text-like 200 body is decoded below.
            String result = "";
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String contentType = response.getEntity().getContentType() != null
                        ? response.getEntity().getContentType().getValue() : null;
                // For "text/html; charset=utf-8" the "text" keyword matches and the body is read;
                // "application/octet-stream" is also read as text.
                if (contentType != null && containsAny(contentType, CONTENT_SUBTYPES)) {
                    InputStream inputStream = response.getEntity().getContent();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    com.syvetro.io.StreamUtils.copy(inputStream, out);
                    byte[] bs = out.toByteArray();
                    // The lookbehind takes the letters, digits, underscores and hyphens after
                    // "charset=", so "text/html; charset=utf-8" yields "utf-8". An unknown name
                    // makes new String throw UnsupportedEncodingException, which leaves the
                    // handler as an IOException.
                    String encoding = StringUtils.findFirst("(?<=charset=)[\\w-]+",
                            contentType);
                    if (!TextUtils.isEmpty(encoding)) {
                        result = new String(bs, encoding);
                    } else {
                        // With no charset in the header the body is first decoded as GBK; that
                        // text is used only to search for a declared charset, and the bytes
                        // themselves are kept in bs.
                        result = new String(bs, CHARSET_GBK);
                        // The html check runs before the xml one, so "application/xhtml+xml" takes
                        // this branch and its meta tag is searched, not an XML declaration.
                        if (contentType.contains("html")) {
                            // 如果 在 html header 标签中未找到 charset 则查找html文档中的charset
                            String charsetAttr = StringUtils.findFirst(
                                    "<meta[^>]*?charset=[a-zA-Z0-9-]+", result);
                            // For a body holding <meta http-equiv="Content-Type"
                            // content="text/html; charset=utf-8"> the first match ends at
                            // "charset=utf-8", and the second lookup below reduces it to "utf-8".
                            if (!TextUtils.isEmpty(charsetAttr)) {
                                encoding = StringUtils.findFirst("(?<=charset=)[\\w-]+",
                                        charsetAttr);
                                if (!TextUtils.isEmpty(encoding)) {
                                    // The html meta charset is applied to the original bytes bs.
                                    result = new String(bs, encoding);
                                }
                            }
                        } else if (contentType.contains("xml")) {
                            // Reads the name from an XML declaration such as encoding="UTF-8",
                            // giving "UTF-8"; without one the GBK decoding is kept.
                            String charsetAttr = StringUtils.findFirst("(?<=encoding=\")[\\w-]+", result);
                            if (!TextUtils.isEmpty(charsetAttr)) {
                                result = new String(bs, charsetAttr);
                            }
                        }
                    }
                }
            }
            return result;
        }
    };

    /**
     * Yields null for a non-200 status, for a Content-Type without "json", or for a body that is
     * not a JSON object.
     */
    public static final ResponseHandler<JSONObject> JSON_HANDLER = new ResponseHandler<JSONObject>() {

        @Override
        public JSONObject handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            return readJson(response);
        }

        // 返回JSON结果
        public JSONObject readJson(HttpResponse response) throws IOException {
            JSONObject result = null;
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String contentType = response.getEntity().getContentType() != null
                        ? response.getEntity().getContentType().getValue() : null;
                // Unlike STRING_HANDLER, only a Content-Type holding "json" is read; "text/plain"
                // with a JSON body still yields null.
                if (contentType != null && contentType.contains("json")) {
                    InputStream inputStream = response.getEntity().getContent();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    com.syvetro.io.StreamUtils.copy(inputStream, out);
                    byte[] bs = out.toByteArray();
                    try {
                        String encoding = StringUtils.findFirst("(?<=charset=)[\\w-]+",
                                contentType);
                        if (!TextUtils.isEmpty(encoding)) {
                            // The same charset lookup as STRING_HANDLER, so "application/json;
                            // charset=utf-8" decodes as utf-8.
                            result = new JSONObject(new String(bs, encoding));
                        } else {
                            // Without a charset parameter the body is decoded as GBK, with no
                            // search inside the body as done for html and xml.
                            result = new JSONObject(new String(bs, CHARSET_GBK));
                        }
                    } catch (JSONException e) {
                        // A parse failure is printed and swallowed, so the caller sees the same
                        // null as for a non-JSON response.
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    };

    /**
     * Yields the whole body, or EMPTY_BYTES when the status is not 200 or the read stopped short
     * of the declared length.
     */
    public static final ResponseHandler<byte[]> BYTES_HANDLER = new ResponseHandler<byte[]>() {

        @Override
        public byte[] handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            return readBytes(response);
        }

        // 返回二进制数据
        public byte[] readBytes(HttpResponse response) throws IOException {

            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                byte[] buffer = new byte[8192];
                // getContentLength() is -1 when the response declares no length, as with chunked
                // transfer.
                long totalLength = entity.getContentLength();
                long localLength = 0;
                InputStream inputStream = response.getEntity().getContent();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Thread.interrupted() also clears the interrupt flag, so an interrupt that stops
                // this loop is no longer visible to the caller afterwards.
                while (!Thread.interrupted()) {
                    int len = inputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    out.write(buffer, 0, len);
                    localLength += len;
                }
                // With Content-Length 1000, reading all 1000 bytes returns them, but stopping
                // after 600 gives 600 != 1000 and EMPTY_BYTES. When the length is -1, whatever was
                // read is returned, even after an interrupt.
                if (localLength == totalLength || totalLength == -1) {
                    return out.toByteArray();
                }
            }
            return EMPTY_BYTES;
        }
    };

    /**
     * Response handler that writes the response body to a file.
     */
    public static class FileResponseHandler implements ResponseHandler<Boolean> {

        /**
         * Target path for the body; it is overwritten, not appended to, since FileOutputStream is
         * opened without append.
         */
        private File file;

        @Override
        public Boolean handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            return writeToFile(response);
        }

        public FileResponseHandler(File file) {
            this.file = file;
        }

        /**
         * Returns true only for a 200 response written in full; the file is created even when the
         * write is later judged incomplete.
         */
        public Boolean writeToFile(HttpResponse response) throws IOException {
            boolean result = false;

            // A non-200 status returns false without touching the file or its directory.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 文件父目录不存在则创建
                if (!file.getParentFile().exists()) {
                    // Creates every missing ancestor directory so the FileOutputStream below can
                    // open the file.
                    file.getParentFile().mkdirs();
                }
                byte[] buffer = new byte[8192];
                long totalLength = response.getEntity().getContentLength();
                long localLength = 0;

                InputStream inputStream = response.getEntity().getContent();

                BufferedOutputStream bos = null;
                try {
                    // Opening the file can throw FileNotFoundException; the finally block still
                    // closes the input stream, and the exception leaves as an IOException.
                    bos = new BufferedOutputStream(new FileOutputStream(file));

                    int len = 0;
                    while (!Thread.interrupted()) {
                        len = inputStream.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        bos.write(buffer, 0, len);
                        localLength += len;
                    }
                    // Flushes before the length check so every counted byte has reached the file
                    // before success is reported.
                    bos.flush();
                    // Success requires an exact match with Content-Length, or, for a response
                    // without a length (-1), a read to the end of the body.
                    result = (localLength == totalLength || (totalLength == -1 && len == -1));
                } finally {
                    // The output is closed before the input; both run even when the copy throws,
                    // so neither stream outlives this call.
                    if (bos != null) {
                        bos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }
            return result;
        }
    }

    /**
     * Holds the application context, not the caller's context, because ProxyConfig.getInstance
     * receives it and it lives as long as this client.
     */
    private final Context appContext;

    /**
     * The only state of this wrapper; every getter, setter, interceptor call and execute goes
     * straight to it.
     */
    private final DefaultHttpClient httpClient;

    private AndroidHttpClient(Context context, ClientConnectionManager conman, HttpParams params) {
        // Calling getApplicationContext at once makes a null context fail here, before any client
        // is built.
        this.appContext = context.getApplicationContext();
        httpClient = new DefaultHttpClient(conman, params);
        // Runs after the client exists because the defaults are written into the client's own
        // params object.
        applyDefaultParams();
    }

    /**
     * Passes null for both the manager and the params, so unlike createDefault no connection
     * limit, HTTP version or scheme registry is set here, and DefaultHttpClient falls back to its
     * own.
     */
    public static AndroidHttpClient create(Context context) {
        return create(context, null, null);
    }

    /**
     * The usual entry point: a thread-safe pooled manager with fresh BasicHttpParams.
     */
    public static AndroidHttpClient createDefault(Context context) {
        return create(context, null);
    }

    /**
     * The given params object is changed in place: its total connection limit is set to 100 and
     * its protocol version to HTTP/1.1, whatever they were before.
     */
    public static AndroidHttpClient create(Context context, HttpParams params) {
        if (params == null) {
            params = new BasicHttpParams();
        }
        ConnManagerParams.setMaxTotalConnections(params, 100);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain "http" on port 80 and "https" on port 443 are registered with this manager.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // A thread-safe manager lets the executeAsync tasks share this single client on several
        // threads at once.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        return create(context, manager, params);
    }

    public static AndroidHttpClient create(Context context, ClientConnectionManager conman, HttpParams params) {
        return new AndroidHttpClient(context, conman, params);
    }

    /**
     * Each default applies only when the key is unset, so a caller passing params with SO_TIMEOUT
     * 10000 keeps 10000 and still gets the 5000 ms connect timeout.
     */
    private void applyDefaultParams() {
        HttpParams params = httpClient.getParams();
        if (params.getParameter(HttpProtocolParams.USER_AGENT) == null) {
            params.setParameter(HttpProtocolParams.USER_AGENT, USER_AGENT);
        }
        if (params.getParameter(HttpConnectionParams.SO_TIMEOUT) == null) {
            // Both timeouts are in milliseconds: 5 * 1000 gives five seconds for reading and five
            // for connecting.
            params.setParameter(HttpConnectionParams.SO_TIMEOUT, 5 * 1000);
        }
        if (params.getParameter(HttpConnectionParams.CONNECTION_TIMEOUT) == null) {
            params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5 * 1000);
        }
        applyProxy();
        // Index 0 puts the guard ahead of every request interceptor already registered.
        httpClient.addRequestInterceptor(THREAD_GUARD, 0);
    }

    /**
     * 强制设置网络代理
     */
    public void applyProxy() {
        // Does nothing above JELLY_BEAN. It only ever sets DEFAULT_PROXY, so calling it again
        // cannot remove a proxy set earlier.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            HttpParams params = httpClient.getParams();
            ProxyConfig proxyConfig = ProxyConfig.getInstance(appContext);
            // Sets the proxy only when getConnectType() returns 0 and an address is available; the
            // proxy uses the resolved IP text and the port.
            if (proxyConfig.getConnectType() == 0) {
                InetSocketAddress inetAddress = proxyConfig.getProxyAddress();
                if (inetAddress != null) {
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(inetAddress.getAddress()
                            .getHostAddress(), inetAddress.getPort()));
                }
            }
        }
    }

    // ResultCallback

    public final void executeAsync(final HttpHost target, final HttpRequest request,
            final ResultCallback<HttpResponse> callback) throws IOException {
        // The cast chooses the HttpContext overload; a bare null would be ambiguous with the
        // ResponseHandler overload of the same arity.
        this.executeAsync(target, request, (HttpContext) null, callback);
    }

    public final void executeAsync(final HttpHost target, final HttpRequest request, final HttpContext context,
            final ResultCallback<HttpResponse> callback) throws IOException {
        // Each call builds a new task; the request runs in doInBackground and the callback runs in
        // onPostExecute.
        new PriorityAsyncTask<Void, Void, HttpResponse>() {

            @Override
            protected HttpResponse doInBackground(Void... params) {
                HttpResponse result = null;
                try {
                    // An IOException is swallowed and the callback gets null, so null is the only
                    // failure signal; runtime exceptions such as the thread guard's are not caught
                    // here.
                    result = AndroidHttpClient.this.execute(target, request, context);
                } catch (IOException e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.executeOnExecutor(PriorityAsyncTask.DEFAULT_EXECUTOR);
    }

    public <T> void executeAsync(final HttpHost target, final HttpRequest request,
            final ResponseHandler<? extends T> responseHandler, final ResultCallback<T> callback) throws IOException {
        // Passes a null context, which the wrapped client replaces with its own default context
        // for the request.
        this.executeAsync(target, request, responseHandler, null, callback);
    }

    public <T> void executeAsync(final HttpHost target, final HttpRequest request,
            final ResponseHandler<? extends T> responseHandler, final HttpContext context,
            final ResultCallback<T> callback) throws IOException {
        // Typed by the handler's result, so the callback receives the converted value and never
        // the raw response.
        new PriorityAsyncTask<Void, Void, T>() {

            @Override
            protected T doInBackground(Void... params) {
                T result = null;
                try {
                    // The handler-based execute converts the body inside this task; a handler's
                    // IOException also ends as a null result.
                    result = AndroidHttpClient.this.execute(target, request, responseHandler, context);
                } catch (IOException e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(T result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.executeOnExecutor(PriorityAsyncTask.DEFAULT_EXECUTOR);
    }

    /**
     * Fire-and-forget: no callback and no way to learn the outcome.
     */
    public final void executeAsync(final HttpUriRequest request) throws IOException {
        executeAsync(request, (HttpContext) null);
    }

    /**
     * The response is discarded after its body is consumed, so this suits requests whose effect on
     * the server is all that matters.
     */
    public final void executeAsync(final HttpUriRequest request, final HttpContext context) throws IOException {
        new PriorityAsyncTask<Void, Void, HttpResponse>() {

            @Override
            protected HttpResponse doInBackground(Void... params) {
                HttpResponse result = null;
                try {
                    result = AndroidHttpClient.this.execute(request, context);
                    // Nobody reads this response, so its body is consumed here to release the
                    // pooled connection.
                    if (result.getEntity() != null) {
                        result.getEntity().consumeContent();
                    }
                } catch (IOException e) {
                }
                return result;
            }
        }.executeOnExecutor(PriorityAsyncTask.DEFAULT_EXECUTOR);
    }

    /**
     * Uses the request's own URI to choose the host instead of taking an HttpHost.
     */
    public final <T> void executeAsync(final HttpUriRequest request, final ResponseHandler<? extends T> responseHandler,
            final ResultCallback<T> callback) throws IOException {
        this.executeAsync(request, responseHandler, null, callback);
    }

    /**
     * Same null-on-IOException rule as the other callback overloads, with the target taken from
     * the request.
     */
    @SuppressWarnings({"unchecked"})
    public <T> void executeAsync(final HttpUriRequest request, final ResponseHandler<? extends T> responseHandler,
            final HttpContext context, final ResultCallback<T> callback) throws IOException {
        new PriorityAsyncTask<Void, Void, T>() {

            @Override
            protected T doInBackground(Void... params) {
                T result = null;
                try {
                    result = AndroidHttpClient.this.execute(request, responseHandler, context);
                } catch (IOException e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(T result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.executeOnExecutor(PriorityAsyncTask.DEFAULT_EXECUTOR);
    }

    /**
     * Returns false for a non-200 status, an incomplete body or an IOException, so callers cannot
     * tell these apart.
     */
    public boolean downloadToFile(HttpUriRequest request, File file) {
        ResponseHandler<Boolean> fileHandler = new FileResponseHandler(file);
        try {
            return execute(request, fileHandler);
        } catch (IOException e) {
            // Concatenating with "" turns a null exception message into the text "null" before it
            // is logged.
            Log.d(TAG, "" + e.getMessage());
        }
        return false;
    }

    @Override
    public HttpParams getParams() {
        // Returns the wrapped client's own params object, so changes made through it affect later
        // requests.
        return httpClient.getParams();
    }

    public void setParams(HttpParams params) {
        // Replacing the params drops the user agent, timeouts and proxy written by
        // applyDefaultParams unless the new object carries its own values.
        httpClient.setParams(params);
    }

    public ClientConnectionManager getConnectionManager() {
        return httpClient.getConnectionManager();
    }

    // Client properties.

    public final HttpRequestExecutor getRequestExecutor() {
        // These accessors and setters delegate one-to-one to the wrapped client and add no
        // defaults of their own.
        return httpClient.getRequestExecutor();
    }

    public final AuthSchemeRegistry getAuthSchemes() {
        return httpClient.getAuthSchemes();
    }

    public void setAuthSchemes(final AuthSchemeRegistry authSchemeRegistry) {
        httpClient.setAuthSchemes(authSchemeRegistry);
    }

    public final CookieSpecRegistry getCookieSpecs() {
        return httpClient.getCookieSpecs();
    }

    public void setCookieSpecs(final CookieSpecRegistry cookieSpecRegistry) {
        httpClient.setCookieSpecs(cookieSpecRegistry);
    }

    public final ConnectionReuseStrategy getReuseStrategy() {
        return httpClient.getConnectionReuseStrategy();
    }

    public void setReuseStrategy(final ConnectionReuseStrategy reuseStrategy) {
        httpClient.setReuseStrategy(reuseStrategy);
    }

    public final ConnectionKeepAliveStrategy getKeepAliveStrategy() {
        return httpClient.getConnectionKeepAliveStrategy();
    }

    public void setKeepAliveStrategy(final ConnectionKeepAliveStrategy keepAliveStrategy) {
        httpClient.setKeepAliveStrategy(keepAliveStrategy);
    }

    public final HttpRequestRetryHandler getRetryHandler() {
        return httpClient.getHttpRequestRetryHandler();
    }

    public void setRetryHandler(final HttpRequestRetryHandler retryHandler) {
        httpClient.setHttpRequestRetryHandler(retryHandler);
    }

    public final RedirectHandler getRedirectHandler() {
        return httpClient.getRedirectHandler();
    }

    public void setRedirectHandler(final RedirectHandler redirectHandler) {
        httpClient.setRedirectHandler(redirectHandler);
    }

    public final AuthenticationHandler getTargetAuthHandler() {
        return httpClient.getTargetAuthenticationHandler();
    }

    public void setTargetAuthHandler(final AuthenticationHandler targetAuthHandler) {
        httpClient.setTargetAuthenticationHandler(targetAuthHandler);
    }

    public final AuthenticationHandler getProxyAuthHandler() {
        return httpClient.getProxyAuthenticationHandler();
    }

    public void setProxyAuthHandler(final AuthenticationHandler proxyAuthHandler) {
        httpClient.setProxyAuthenticationHandler(proxyAuthHandler);
    }

    public final CookieStore getCookieStore() {
        return httpClient.getCookieStore();
    }

    public void setCookieStore(final CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
    }

    public final CredentialsProvider getCredentialsProvider() {
        return httpClient.getCredentialsProvider();
    }

    public void setCredentialsProvider(final CredentialsProvider credsProvider) {
        httpClient.setCredentialsProvider(credsProvider);
    }

    public final HttpRoutePlanner getRoutePlanner() {
        return httpClient.getRoutePlanner();
    }

    public void setRoutePlanner(final HttpRoutePlanner routePlanner) {
        httpClient.setRoutePlanner(routePlanner);
    }

    public final UserTokenHandler getUserTokenHandler() {
        return httpClient.getUserTokenHandler();
    }

    public void setUserTokenHandler(final UserTokenHandler userTokenHandler) {
        httpClient.setUserTokenHandler(userTokenHandler);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        // The cast chooses the HttpContext overload over the ResponseHandler one, which would
        // otherwise be ambiguous for a bare null.
        return execute(request, (HttpContext) null);
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
        return httpClient.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException {
        return execute(target, request, (HttpContext) null);
    }

    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException,
            ClientProtocolException {
        return httpClient.execute(target, request, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException,
            ClientProtocolException {
        // Handler-based execution lets the wrapped client consume the entity after the handler
        // returns, so handlers need not close the body themselves.
        return httpClient.execute(request, responseHandler, null);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException, ClientProtocolException {
        return httpClient.execute(request, responseHandler, context);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
        return httpClient.execute(target, request, responseHandler, null);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler,
            HttpContext context) throws IOException, ClientProtocolException {
        return httpClient.execute(target, request, responseHandler, context);
    }

    // HttpRequestInterceptor and HttpResponseInterceptor

    public void addResponseInterceptor(HttpResponseInterceptor itcp) {
        this.httpClient.addResponseInterceptor(itcp);
    }

    public void addResponseInterceptor(HttpResponseInterceptor itcp, int index) {
        this.httpClient.addResponseInterceptor(itcp, index);
    }

    public void addRequestInterceptor(HttpRequestInterceptor itcp) {
        this.httpClient.addRequestInterceptor(itcp);
    }

    /**
     * An index of 0 puts the new interceptor ahead of THREAD_GUARD, so it runs even for requests
     * the guard then rejects.
     */
    public void addRequestInterceptor(HttpRequestInterceptor itcp, int index) {
        this.httpClient.addRequestInterceptor(itcp, index);
    }

    public HttpResponseInterceptor getResponseInterceptor(int index) {
        return this.httpClient.getResponseInterceptor(index);
    }

    public int getResponseInterceptorCount() {
        return this.httpClient.getResponseInterceptorCount();
    }

    public void clearResponseInterceptors() {
        this.httpClient.clearResponseInterceptors();
    }

    public void removeResponseInterceptorByClass(Class<? extends HttpResponseInterceptor> clazz) {
        this.httpClient.removeResponseInterceptorByClass(clazz);
    }

    public HttpRequestInterceptor getRequestInterceptor(int index) {
        return this.httpClient.getRequestInterceptor(index);
    }

    public int getRequestInterceptorCount() {
        return this.httpClient.getRequestInterceptorCount();
    }

    public void clearRequestInterceptors() {
        // Also removes THREAD_GUARD, after which requests on the main thread are no longer
        // rejected.
        this.httpClient.clearRequestInterceptors();
    }

    public void removeRequestInterceptorByClass(Class<? extends HttpRequestInterceptor> clazz) {
        this.httpClient.removeRequestInterceptorByClass(clazz);
    }

    // ----------------------------------------
    // helper functions
    // ----------------------------------------

    /**
     * 发送http请求
     */
    public String executeForString(HttpUriRequest request) {
        // Any exception, including the guard's RuntimeException, gives the same "" as a non-text
        // or non-200 response.
        String result = "";
        try {
            result = execute(request, STRING_HANDLER);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 发送http请求
     */
    public JSONObject executeForJson(HttpUriRequest request) {
        // Stays null on any exception, as well as for every case where JSON_HANDLER itself yields
        // null.
        JSONObject result = null;
        try {
            result = execute(request, JSON_HANDLER);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 发送http请求
     */
    public byte[] executeForBytes(HttpUriRequest request) {
        byte[] result;
        try {
            result = execute(request, BYTES_HANDLER);
        } catch (Exception e) {
            // An exception yields the shared empty array, so callers test the length rather than
            // null.
            result = EMPTY_BYTES;
        }
        return result;
    }

    public HttpPost createPost(String url, List<NameValuePair> params) {
        // Encodes the form fields as UTF-8.
        return createPost(url, params, "utf-8");
    }

    public HttpPost createPost(String url, List<NameValuePair> params, String encoding) {

        // The url is parsed by the HttpPost constructor, so a malformed one fails here before any
        // entity is built.
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, encoding));
        } catch (UnsupportedEncodingException e) {
            // With an unknown encoding the post is still returned, but with no body.
            Log.d(TAG, "" + e.getMessage());
        }
        return post;

    }
}
