/*
 * Sends HTTP requests described by HttpRequest objects over HttpURLConnection and turns the
 * replies into text, raw bytes, a stream or a saved file; it also uploads form fields plus one
 * file as multipart/form-data. prepareConnection is the shared first step: it opens the
 * connection, applies method, headers, timeouts and body, and sends the request by reading the
 * response code. getStream, getByteArray and getContent build on it in that order, while
 * downloadFile passes its connection to saveToFile. Download progress and the cancel flag are
 * per-instance fields that prepareConnection resets, so a new request on the same instance clears
 * the state of a download in progress. The request interceptor and the multipart boundary are
 * static and shared by every instance.
 */
package com.ralterix.net;

import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.ralterix.log.LogControl;
import com.ralterix.utils.IOUtils;
import com.ralterix.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Http connection tool class, encapsulate url connection related operation, including get, post get json result; download file to local
 *
 */
public class HttpConnection {
    private static final String TAG = "AndroidHttpConnection";
    /**
     * Charset default UTF-8
     */
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Shared zero-length result that getByteArray returns for a missing stream, an empty body or a
     * failure, so callers get a non-null array in every case.
     */
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private static final double MAX_IMAGE_SIZE = 1572864;

    /**
     * Static, so the interceptor set through any instance applies to the body writes of every
     * HttpConnection.
     */
    private static RequestInterceptor mRequestInterceptor;
    /**
     * Set by cancelDownload and read by the copy loop and the progress timer in saveToFile;
     * prepareConnection clears it for each new request.
     */
    private boolean mDownloadCanceled = false;
    /**
     * Bytes written so far by saveToFile; the timer thread reports it as progress and the final
     * count decides success.
     */
    private int mHasRead = 0;

    /**
     * Decodes the body as text only for text or json content types; any other type, an empty body
     * or a failed request gives an empty string. A decoding exception is printed and leaves the
     * result as it was before the failing step.
     */
    public String getContent(HttpRequest request) {
        byte[] resultArray = getByteArray(request);
        String result = "";
        if (null != resultArray && resultArray.length != 0) {
            String respContentType = request.getRespContentType();

            // Only do the charset specified to convert when content type is text or json
            if (respContentType != null && (respContentType.contains("text") || respContentType.contains("json"))) {
                try {
                    // Lookbehind regex takes the token after charset=, e.g.
                    // "application/json;charset=utf-8" gives "utf-8".
                    String charset = StringUtil.findString("(?<=charset=)[\\w-]+", respContentType);
                    if (!StringUtil.isNullOrEmpty(charset)) {
                        result = new String(resultArray, charset);
                    } else {
                        // With no charset in the header, the body is first read as UTF-8 only to
                        // find a charset declared inside it, then its bytes are decoded again with
                        // that charset.
                        result = new String(resultArray, CHARSET_UTF8);
                        if (respContentType.contains("html")) {
                            // Matches a meta tag up to an unquoted charset value, e.g. <meta
                            // http-equiv="Content-Type" content="text/html; charset=GBK; the
                            // second regex then cuts out just "GBK".
                            String meta = "<meta[^>]*?charset=[a-zA-Z0-9-]+";
                            charset = StringUtil.findString(meta, result);
                            if (!StringUtil.isNullOrEmpty(charset)) {
                                charset = StringUtil.findString("(?<=charset=)[\\w-]+", charset);
                                if (!StringUtil.isNullOrEmpty(charset)) {
                                    result = new String(resultArray, charset);
                                }
                            }
                        } else if (respContentType.contains("xml")) {
                            // Reads the encoding attribute of an XML declaration, e.g.
                            // encoding="GBK" gives GBK; only the double-quoted form matches.
                            String xmlEncoding = "(?<=encoding=\")[\\w-]+";
                            charset = StringUtil.findString(xmlEncoding, result);
                            if (!StringUtil.isNullOrEmpty(charset)) {
                                result = new String(resultArray, charset);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogControl.d(TAG, "Response content-- \n" + result);
        }
        return result;
    }

    /**
     * Reads the whole stream from getStream into memory and closes it; a null stream, an empty
     * body or any exception all give EMPTY_BYTE_ARRAY, so failure and an empty body look the same
     * to callers.
     */
    public byte[] getByteArray(HttpRequest request) {
        byte[] resultArray;
        try {
            InputStream is = getStream(request);

            if (is == null) {
                return EMPTY_BYTE_ARRAY;
            }
            resultArray = IOUtils.toByteArray(is);
            is.close();
            if (resultArray.length != 0) {
                return resultArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return EMPTY_BYTE_ARRAY;
    }

    /**
     * Returns the error body as text: null when there is no connection or no error stream, an
     * empty string if reading fails. A stream that was obtained is closed in every case.
     */
    protected String readErrorStream(HttpURLConnection connection) {
        InputStream inputStream = null;

        if (connection != null) {
            inputStream = connection.getErrorStream();
        }

        String errorMessage = null;
        if (inputStream != null) {
            errorMessage = "";
            try {
                errorMessage = IOUtils.toString(inputStream);
            } catch (IOException ignored) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return errorMessage;
    }

    /**
     * Create a connection object based on the parameters in the request object.
     *
     */
    public HttpURLConnection prepareConnection(HttpRequest request) throws IOException {
        // Resets download state so a cancel or byte count from an earlier request doesn't carry
        // over.
        mDownloadCanceled = false;
        mHasRead = 0;
        Proxy proxy = null;

        HttpURLConnection connection;
        // A proxy from the request is used only on API 16 and below; newer versions open the
        // connection without an explicit proxy.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            proxy = request.getProxy();
        }

        try {
            // Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE; any other value throws
            // IllegalArgumentException. Only POST and PUT enable output, which later decides
            // whether params are sent as a body.
            switch (request.getMethod()) {
            case 0:
                URL getUrl;
                if (request.getParams() != null) {
                    // GET sends the encoded params as a query string after '?', never as a body.
                    getUrl = new URL(request.getUrl() + "?" + request.encodeParams());
                } else {
                    getUrl = new URL(request.getUrl());
                }
                if (proxy == null) {
                    connection = (HttpURLConnection) getUrl.openConnection();
                } else {
                    connection = (HttpURLConnection) getUrl.openConnection(proxy);
                }
                connection.setRequestMethod("GET");
                break;
            case 1:
                if (proxy == null) {
                    connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                } else {
                    connection = (HttpURLConnection) new URL(request.getUrl()).openConnection(proxy);
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // POST declares a form-urlencoded UTF-8 body, matching the bytes writeOutputStream
                // produces.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                break;
            case 2:
                if (proxy == null) {
                    connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                } else {
                    connection = (HttpURLConnection) new URL(request.getUrl()).openConnection(proxy);
                }
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                break;
            case 3:
                if (proxy == null) {
                    connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                } else {
                    connection = (HttpURLConnection) new URL(request.getUrl()).openConnection(proxy);
                }
                connection.setRequestMethod("DELETE");
                break;
            default:
                throw new IllegalArgumentException("Unknown HTTP method");
            }
        } catch (ProtocolException e) {
            // A rejected method name is printed and reported as a null connection rather than an
            // exception.
            e.printStackTrace();
            return null;
        }
        LogControl.d(TAG, "\n\n-- url:" + connection.getRequestMethod() + "\n" + connection.getURL());
        connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)");

        connection.setConnectTimeout(request.getConnectTimeOut());
        connection.setReadTimeout(request.getReadTimeOut());
        // This connection follows redirects, and setFollowRedirects also changes the static
        // default for every HttpURLConnection created later.
        connection.setInstanceFollowRedirects(true);
        HttpURLConnection.setFollowRedirects(true);

        // HTTPS requests install a TLS default socket factory before the headers are applied.
        if (request.isHttps()) {
            initHttpsSetting();
        }

        HashMap<String, String> headerParams = request.getHeaderParams();
        LogControl.d(TAG, "-- Request head");
        if (headerParams != null) {
            for (String key : headerParams.keySet()) {
                String value = headerParams.get(key);
                connection.addRequestProperty(key, value);
                LogControl.d(TAG, "--------> " + key + " : " + value);
            }
        }
        if (!StringUtil.isNullOrEmpty(request.getReferer())) {
            connection.addRequestProperty("referer", request.getReferer());
        }
        String content = null;
        // The body is written only for methods with output enabled and non-empty params, and it
        // has to be written before the response code is read below.
        if (connection.getDoOutput() && request.getParams() != null && !request.getParams().isEmpty()) {
            content = request.encodeParams();
            writeOutputStream(connection, content);
        }
        LogControl.d(TAG, "-- Request content：\n" + content);
        // Reading the response code sends the request and waits for the status, so everything
        // after this only inspects the reply; later getResponseCode calls in getStream and
        // saveToFile reuse this status.
        LogControl.d(TAG, "-- responseCode = " + connection.getResponseCode() + "\n");

        // Logs each value of every response header.
        Map<String, List<String>> res = connection.getHeaderFields();
        if (null != res) {
            for (String key : res.keySet()) {
                for (String l : connection.getHeaderFields().get(key)) {
                    LogControl.d(TAG, "--------> " + key + " : " + l);
                }
            }
        }

        return connection;
    }

    /**
     * Builds a TLS SSLContext and installs its socket factory as the process-wide default for
     * HttpsURLConnection; if the context can't be created the existing default stays.
     */
    private void initHttpsSetting() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            // Platform default trust managers, so server certificates are verified
            sc.init(null, null, new SecureRandom());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        if (null != sc) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
    }


    /**
     * Sends the encoded params as the UTF-8 request body. When an interceptor is set and reports
     * that it wrote the body, the default write is skipped; IO errors are logged and swallowed, so
     * prepareConnection goes on to read the response code.
     */
    protected void writeOutputStream(HttpURLConnection conn, String content) {
        OutputStream os = null;
        boolean isWritten = false;
        try {
            if (null != mRequestInterceptor) {
                isWritten = mRequestInterceptor.onBeforeWrite(conn, content);
            }
            if (!isWritten) {
                os = conn.getOutputStream();
                os.write(content.getBytes(CHARSET_UTF8));
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogControl.e(TAG, "error when writeOutputStream" + e.getMessage());
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins params as key=value pairs separated by &, URL-encoding only the values; a null value
     * leaves the bare key. Example: {a="x y", b=null} gives "a=x+y&b", with pair order following
     * map iteration. A null map gives null.
     */
    private String urlEncode(Map<String, String> params) {
        if (null == params) {
            return null;
        }
        final StringBuilder result = new StringBuilder();
        String tempParam;
        for (String key : params.keySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(key);

            tempParam = params.get(key);
            if (tempParam != null) {
                result.append("=").append(URLEncoder.encode(tempParam));
            }
        }
        return result.toString();
    }

    /**
     * Runs the request and saves the body to file; exceptions from connecting or copying are
     * printed and reported as false.
     */
    public boolean downloadFile(HttpRequest request, File file, DownloadHandler handler) {
        try {
            HttpURLConnection conn = prepareConnection(request);
            return saveToFile(conn, file, handler);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the body stream for a 200 reply, unzipping it when Content-Encoding is exactly
     * "gzip", and stores the content type on the request so getContent can pick a charset. A 301
     * or 302 reply replaces the request URL with the Location header and calls this method again.
     * Any other status, or an IO error, gives null.
     */
    public InputStream getStream(HttpRequest request) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;

        try {
            conn = prepareConnection(request);
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                request.setRespContentType(conn.getContentType());
                String contentEncoding = conn.getContentEncoding();
                if (!StringUtil.isNullOrEmpty(contentEncoding) && contentEncoding.equals("gzip")) {
                    inputStream = new GZIPInputStream(conn.getInputStream());
                } else {
                    inputStream = conn.getInputStream();
                }
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                if (request != null) {
                    request.setUrl(conn.getHeaderField("location"));
                    return getStream(request);
                }
            }
        } catch (IOException e) {
            // The error body is read only to drain the stream; its text isn't used.
            readErrorStream(conn);
            LogControl.e(TAG, "error when getStream:" + request.getUrl() + "\n" + e.getMessage());
        }
        return inputStream;
    }

    /**
     * Writes a 200 body to file, creating missing parent folders, and returns true only when the
     * bytes written equal Content-Length, or the length is unknown and at least one byte arrived.
     * A 304 reply returns true without touching the file; null arguments and other statuses return
     * false.
     */
    public boolean saveToFile(HttpURLConnection conn, File file, DownloadHandler handler) throws IOException {
        if (file == null) {
            return false;
        }
        if (conn == null) {
            return false;
        }
        boolean isSuccess = false;
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // -1 when the server sends no Content-Length.
            final long size = conn.getContentLength();
            InputStream inputStream = conn.getInputStream();
            BufferedOutputStream bos = null;
            Timer timer = null;
            TimerTask timerTask;
            try {
                // With a handler, a timer thread posts progress at once and then every
                // SEND_PROGRESS_TIME ms while this loop copies in 4 KB chunks; without one,
                // IOUtils.copy does the whole copy.
                if (handler != null) {
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (!mDownloadCanceled) {
                                // Progress update: total size and bytes read so far
                                Message m = new Message();
                                m.what = DownloadHandler.HANDLER_PROGRESS;
                                // Size is narrowed to int and stays -1 when the length is unknown.
                                m.arg1 = (int) size;
                                m.arg2 = mHasRead;
                                handler.sendMessage(m);
                            }
                        }
                    };
                    timer.schedule(timerTask, 0, DownloadHandler.SEND_PROGRESS_TIME);
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    byte[] bs = new byte[4096];
                    int len;
                    // Stops early on cancel; the shortfall in mHasRead then makes the size check
                    // fail.
                    while (!mDownloadCanceled) {
                        len = inputStream.read(bs);
                        if (-1 == len) {
                            break;
                        }
                        bos.write(bs, 0, len);
                        mHasRead += len;
                    }
                } else {
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    mHasRead = IOUtils.copy(inputStream, bos,mDownloadCanceled);
                }
                bos.flush();
                // Example: Content-Length 10000 with 10000 bytes read succeeds; a cancel after
                // 8192 bytes leaves 8192 != 10000 and returns false.
                if ((-1 == size && mHasRead > 0) || (mHasRead == size)) {
                    isSuccess = true;
                }
            } finally {
                // Stops the progress timer also when the copy fails.
                if (timer != null) {
                    timer.cancel();
                }
                if (bos != null) {
                    bos.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } else if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // Not modified, so the file already on disk is treated as current.
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Passing null removes the hook, letting writeOutputStream write bodies itself again.
     */
    public void setRequestInterceptor(RequestInterceptor requestInterceptor) {
        HttpConnection.mRequestInterceptor = requestInterceptor;
    }

    public String updateUrlForHttps(String url) {
        String httpPrifix = "http:";
        String httpsPrifix = "https:";
        if (!url.startsWith(httpsPrifix) && url.startsWith(httpPrifix)) {
            url = url.replaceFirst(httpPrifix, httpsPrifix);
        }
        return url;
    }

    /**
     * Upgrades the URL to https when asked, then delegates to the four-argument upload.
     */
    public String getResultContentWithMultiFormData(final String url, Map<String, String> params, boolean isHttps, String fileFieldName, String filePath) {
        String newUrl = url;
        if (isHttps) {
            newUrl = updateUrlForHttps(url);
        }
        return getResultContentWithMultiFormData(newUrl, params, fileFieldName, filePath);
    }

    /**
     * Posts params and an optional file as multipart/form-data and returns the 200 body as one
     * string with line breaks removed; a non-200 status, an empty body or an IO error gives null.
     * It opens its own connection, so the timeouts, proxy and interceptor handled in
     * prepareConnection don't apply here.
     */
    public String getResultContentWithMultiFormData(final String url, Map<String, String> params, String fileFieldName, String filePath) {
        LogControl.d(TAG, "-------->url:\n" + url);
        DataOutputStream outStream = null;
        InputStream is = null;
        HttpURLConnection connection = null;
        try {
            URL newURL = new URL(url);
            connection = (HttpURLConnection) newURL.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("connection", "keep-alive");
            connection.setRequestProperty("Charset", CHARSET_UTF8);
            // The boundary announced here must match the one written before each part by
            // addFormField and addFileContent and in the closing line.
            connection.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
            connection.setRequestProperty("Accept", SUPPORT_FORMAT);
            connection.connect();
            outStream = new DataOutputStream(connection.getOutputStream());
            addFormField(params, outStream);
            if (!TextUtils.isEmpty(filePath)) {
                addFileContent(fileFieldName, filePath, outStream);
            }
            // Closing delimiter: "--" + boundary + "--" + CRLF ends the multipart body.
            outStream.writeBytes(PREFIX + BOUNDARY + PREFIX + LINEND);
            outStream.flush();
            int code = connection.getResponseCode();
            LogControl.d(TAG, "-- response code =" + code);
            if (code == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                // Decoded with the platform default charset, which on Android is UTF-8.
                InputStreamReader inputStreamReader = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                // Closing the reader also closes the response stream.
                reader.close();
                String result = builder.toString();
                LogControl.d(TAG, "Response content:\n" + result);
                if (TextUtils.isEmpty(result)) {
                    return null;
                } else {
                    return result;
                }
            } else {
                return null;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // disconnect releases the connection after both success and failure.
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Matches file names by exact lower-case extension, so "photo.JPG" gives false.
     */
    private boolean isImage(String fileName) {
        return fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".gif") || fileName.endsWith(".bmp")
                || fileName.endsWith(".jepg") || fileName.endsWith(".ico") || fileName.endsWith(".jpe");
    }

    /**
     * data to be submitted through the form, respectively, STRING format, such as "context-type":" text /plain; charset="UTF-8 "Add to outStream
     *
     */
    private void addFormField(Map<String, String> params, DataOutputStream outStream) throws IOException {
        // Each field becomes one part: boundary line, Content-Disposition with the key as name, a
        // text/plain UTF-8 type, a blank line, the value and a CRLF; all parts are written at once
        // as UTF-8 bytes.
        StringBuilder builder = new StringBuilder();
        Set<Entry<String, String>> entryset = params.entrySet();
        for (Entry<String, String> entry : entryset) {
            builder.append(PREFIX);
            builder.append(BOUNDARY);
            builder.append(LINEND);
            builder.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINEND);
            builder.append("Content-Type: text/plain; charset=").append(CHARSET_UTF8).append(LINEND);
            builder.append("Content-Transfer-Encoding: 8bit").append(LINEND);
            builder.append(LINEND);
            builder.append(entry.getValue());
            builder.append(LINEND);
        }
        outStream.write(builder.toString().getBytes(CHARSET_UTF8));
    }

    /**
     * file data to be submitted through the form, with its FILENAME property. The
     * Content-Type is defined as "application/octet-stream". Add to outStream
     *
     */
    private void addFileContent(String fileFieldName, String filePath, DataOutputStream outStream) throws IOException {
        // A missing or empty file has length 0, so no part is written and the upload carries only
        // the form fields.
        File file = new File(filePath);
        long fileLength = file.length();
        if (fileLength <= 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(PREFIX);
        builder.append(BOUNDARY);
        builder.append(LINEND);
        builder.append("Content-Disposition: form-data; name=\"").append(fileFieldName).append("\"; filename=\"").append(file.getName()).append("\"")
                .append(LINEND);
        builder.append("Content-Type: application/octet-stream; charset=").append(CHARSET_UTF8).append(LINEND);
        builder.append(LINEND);
        // Part headers go through writeBytes, which writes only the low byte of each char.
        outStream.writeBytes(builder.toString());

        // File bytes are copied raw in 1 KB chunks, then a CRLF ends the part before the next
        // boundary.
        InputStream is = new FileInputStream(filePath);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        is.close();
        outStream.writeBytes(LINEND);
    }

    /**
     * Affects only saveToFile runs on this instance; the next prepareConnection clears the flag.
     */
    public void cancelDownload() {
        this.mDownloadCanceled = true;
    }

    /**
     * Created once per class load and shared by all multipart uploads.
     */
    private static String BOUNDARY = UUID.randomUUID().toString();
    private static String PREFIX = "--";
    private static String LINEND = "\r\n";
    private static String MULTIPART_FROM_DATA = "multipart/form-data";
    private static String SUPPORT_FORMAT = "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-quickviewplus, */*";

    /**
     * Installed statically through setRequestInterceptor; writeOutputStream consults onBeforeWrite
     * with the connection and the encoded body.
     */
    public interface RequestInterceptor {

        /**
         * @return 返回true的时候，应由上层处理写输出流
         */
        boolean onBeforeWrite(HttpURLConnection conn, String content) throws IOException;

        boolean onBeforeRead(HttpURLConnection conn) throws IOException;
    }
}
