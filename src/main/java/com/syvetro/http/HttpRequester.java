/*
 * Sends HTTP requests described by a RequestConfig and turns the responses into text, JSON, bytes,
 * a stream or a file. openConnection builds and configures each connection, and for POST and PUT
 * it writes a url-encoded body when parameters exist. The request methods then read the body
 * through getResponseStream, which unwraps gzip unless a StreamProvider is installed. The static
 * ConnectionChecker is shared by every instance and can veto writing a body or reading a response.
 * On an IOException most request methods read the error stream and return an empty or null result
 * instead of throwing.
 */
package com.syvetro.http;

import android.os.Build;
import android.text.TextUtils;

import com.syvetro.io.StreamUtils;
import com.syvetro.util.StringUtils;
import com.brimemex.okhttp.e;
import com.brimemex.okhttp.h;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequester
{
    private static final String LOG_TAG = "HttpConnection";

    /**
     * Static, so a checker set through any instance applies to all HttpRequester instances; null
     * means nothing is skipped.
     */
    private static ConnectionChecker connectionChecker;

    /**
     * Substrings matched against the lower-cased Content-Type in readResponseText; for example
     * "application/json" contains "json" and is read as text, while "image/png" matches none and
     * yields an empty string.
     */
    private static String[] supportedContentTypes = new String[]{"text", "json",
            "xml", "octet-stream"};

    /**
     * When non-null, replaces the default stream opening, including gzip handling, for both
     * success and error bodies.
     */
    private StreamProvider streamProvider;

    /**
     * openConnection obtains each HttpURLConnection from this object and, when the config has a
     * proxy, passes that proxy to it first.
     */
    h httpClient;

    /**
     * Shared zero-length result that requestBytes returns for failures, skipped reads and length
     * mismatches, so it never returns null.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Hooks consulted before a request body is written and before a response body is read;
     * returning true from either makes the caller skip that step.
     */
    public static interface ConnectionChecker
    {

        /**
         * Receives the url-encoded query about to be sent; true suppresses the write in
         * writeRequestBody.
         */
        public boolean shouldSkipWrite(HttpURLConnection connection,String data) throws IOException;

        /**
         * Called after the status is known to be 200; true makes readResponseText and
         * parseJsonResponse return null and requestBytes return an empty array.
         */
        public boolean shouldSkipRead(HttpURLConnection connection) throws IOException;
    }


    public HttpRequester()
    {
        super();
        httpClient = new h();
    }

    /**
     * If building the e from cacheDir and maxCacheSize throws IOException, the trace is printed
     * and the requester is still used with the plain httpClient.
     */
    public HttpRequester(File cacheDir, long maxCacheSize)
    {
        super();
        httpClient = new h();
        try
        {
            final e httpResponseCache = new e(cacheDir, maxCacheSize);
            httpClient.a(httpResponseCache);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Affects every later read on this instance; clearStreamProvider restores the gzip-aware
     * default path.
     */
    public void setStreamProvider(StreamProvider sp)
    {
        streamProvider = sp;
    }

    public void clearStreamProvider()
    {
        streamProvider = null;
    }

    /**
     * The default methods return the connection's raw input and error streams with no gzip
     * decoding; subclasses override them to wrap or replace those streams.
     */
    public abstract static class StreamProvider
    {

        public InputStream openInput(HttpURLConnection conn) throws IOException
        {
            return conn.getInputStream();
        }

        public InputStream openError(HttpURLConnection conn) throws IOException
        {
            return conn.getErrorStream();
        }
    }

    /**
     * Wraps the input in GZIPInputStream only when Content-Encoding equals "gzip" ignoring case;
     * any other encoding, or none, gives the raw stream. Callers reach this only after checking
     * for status 200.
     */
    private InputStream getResponseStream(HttpURLConnection connection) throws IOException
    {
        InputStream inputStream = null;
        if (streamProvider != null)
            inputStream = streamProvider.openInput(connection);
        else
        {
            String contentEncoding = connection.getContentEncoding();
            if (!TextUtils.isEmpty(contentEncoding))
            {
                if (contentEncoding.toLowerCase(Locale.US).equals("gzip"))
                {
                    inputStream = new GZIPInputStream(connection.getInputStream());
                } else
                {
                    inputStream = connection.getInputStream();
                }
            } else
            {
                inputStream = connection.getInputStream();
            }
        }
        return inputStream;
    }


    /**
     * Same selection as getResponseStream but for the error body; getErrorStream may return null
     * when there is no error body, so callers check the result.
     */
    private InputStream getErrorResponseStream(HttpURLConnection connection) throws IOException
    {
        InputStream inputStream = null;
        if (streamProvider != null)
            inputStream = streamProvider.openError(connection);
        else
        {
            String contentEncoding = connection.getContentEncoding();
            if (!TextUtils.isEmpty(contentEncoding))
            {
                if (contentEncoding.toLowerCase(Locale.US).equals("gzip"))
                {
                    inputStream = new GZIPInputStream(connection.getErrorStream());
                } else
                {
                    inputStream = connection.getErrorStream();
                }
            } else
            {
                inputStream = connection.getErrorStream();
            }
        }
        return inputStream;
    }

    /**
     * Status 200 with a listed Content-Type yields the decoded body; 401 yields the string "401";
     * any other status, or a 200 whose type is missing or unlisted, yields an empty string.
     * Returns null when the checker skips the read.
     */
    public String readResponseText(HttpURLConnection connection) throws IOException
    {
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            String contentType = connection.getContentType();
            if (contentType != null)
            {
                contentType = contentType.toLowerCase(Locale.US);
            }
            if (contentType != null && containsAnyType(contentType, supportedContentTypes))
            {
                InputStream inputStream = getResponseStream(connection);
                try
                {
                    // The stream is already open, so the finally below still closes it when the
                    // read is skipped.
                    if (connectionChecker != null && connectionChecker.shouldSkipRead(connection))
                    {
                        return null;
                    } else
                    {
                        // The lookbehind captures the token after charset=, e.g. "text/html;
                        // charset=gbk" gives "gbk"; the type was lower-cased above, so the name is
                        // lower case.
                        String re = "(?<=charset=)[\\w-]+";
                        String charset = StringUtils.findFirst(re, contentType);
                        if (!TextUtils.isEmpty(charset))
                        {
                            return StreamUtils.readString(inputStream, charset);
                        } else
                        {
                            // The whole body is buffered so the same bytes can be decoded a second
                            // time if a document-level charset is found.
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            StreamUtils.copy(inputStream, bytes);
                            String responseText = bytes.toString("UTF-8");
                            // With no charset in the header, the body is first read as UTF-8. An
                            // HTML meta charset or an XML encoding attribute then re-decodes the
                            // body's bytes.
                            if (contentType.contains("html"))
                            {
                                // Matches text such as <meta content=text/html;charset=gbk, with
                                // no quote after charset=, and then reuses the charset= lookbehind
                                // on that match to extract gbk.
                                String result = StringUtils.findFirst("<meta[^>]*?charset=[a-zA-Z0-9-]+", responseText);
                                if (!TextUtils.isEmpty(result))
                                {
                                    charset = StringUtils.findFirst(re, result);
                                    if (!TextUtils.isEmpty(charset))
                                    {
                                        responseText = bytes.toString(charset);
                                    }
                                }
                            } else if (contentType.contains("xml"))
                            {
                                // Reads the encoding attribute of an XML declaration, e.g.
                                // encoding="GBK" gives GBK; the value must be in double quotes to
                                // match.
                                charset = StringUtils.findFirst(
                                        "(?<=encoding=\")[\\w-]+", responseText);
                                if (!TextUtils.isEmpty(charset))
                                {
                                    responseText = bytes.toString(charset);
                                }
                            }
                            return responseText;
                        }
                    }
                } finally
                {
                    if (inputStream != null)
                    {
                        inputStream.close();
                    }
                }
            } else
            {
                return "";
            }
        } else if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            return Integer.toString(HttpURLConnection.HTTP_UNAUTHORIZED);
        } else
        {
            return "";
        }
    }

    /**
     * A plain substring test, so "text" matches both "text/plain" and "text/html"; an empty type
     * never matches.
     */
    private boolean containsAnyType(String contentType, String[] supportedContentTypes)
    {
        if (TextUtils.isEmpty(contentType))
            return false;
        else
        {
            for (String t : supportedContentTypes)
            {
                if (contentType.contains(t))
                    return true;
            }
            return false;
        }
    }

    /**
     * 请求并以字符串方式返回。
     */
    public String requestText(RequestConfig config)
    {
        // Stays empty if the URL is malformed or an IOException occurs, so a failure looks like an
        // empty body to the caller.
        String result = "";
        HttpURLConnection conn = null;
        try
        {
            conn = openConnection(config);
            result = readResponseText(conn);
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
            if (null != conn)
            {
                // The error body is read after a failure and its text is not used.
                readErrorBody(conn);
            }
        } finally
        {
            if (conn != null)
            {
                // Runs in every outcome, after readResponseText has returned and closed any stream
                // it opened.
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns null on a malformed URL, an IOException, a non-200 status, a skipped read or
     * unparsable JSON.
     */
    public JSONObject requestJson(RequestConfig config)
    {

        JSONObject result = null;
        HttpURLConnection conn = null;
        try
        {
            conn = openConnection(config);
            result = parseJsonResponse(conn);
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            if (null != conn)
            {
                readErrorBody(conn);
            }
        }
        return result;
    }

    /**
     * Buffers the full body and decodes it with the Content-Type charset, or with UTF-8 when none
     * is given, before parsing.
     */
    public JSONObject parseJsonResponse(HttpURLConnection conn) throws IOException
    {
        JSONObject result = null;
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            String contentType = conn.getContentType();

            InputStream in = getResponseStream(conn);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The input stream is already open, so both streams are closed here before returning
            // null.
            if (connectionChecker != null && connectionChecker.shouldSkipRead(conn))
            {
                in.close();
                out.close();
                return null;
            } else
            {
                StreamUtils.copy(in, out);
                byte[] data = out.toByteArray();
                in.close();
                out.close();

                try
                {
                    String re = "(?<=charset=)[\\w-]+";
                    String charset = StringUtils.findFirst(re, contentType);
                    if (!TextUtils.isEmpty(charset))
                    {
                        result = new JSONObject(new String(data, charset));
                    } else
                    {
                        String jsonText = new String(data, "UTF-8");
                        // Before API 14 a leading U+FEFF byte-order mark is stripped before
                        // parsing; on later versions the text is passed on unchanged.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                                && jsonText != null && jsonText.startsWith("\uFEFF"))
                        {
                            jsonText = jsonText.substring(1);
                        }
                        result = new JSONObject(jsonText);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the body only for status 200 when the byte count matches Content-Length, or for any
     * count when the length is unknown (-1); every other outcome yields EMPTY_BYTES. It reads
     * conn.getInputStream directly, so no gzip decoding or StreamProvider applies.
     */
    public byte[] requestBytes(RequestConfig config)
    {
        ByteArrayOutputStream out = null;
        HttpURLConnection conn = null;
        try
        {
            conn = openConnection(config);
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK)
            {
                InputStream in = conn.getInputStream();

                out = new ByteArrayOutputStream();

                long totalSize = conn.getContentLength();
                if (connectionChecker != null &&
                        connectionChecker.shouldSkipRead(conn))
                {
                    // A skipped read falls through to the final EMPTY_BYTES return.
                    in.close();
                } else
                {
                    long readSize = StreamUtils.copy(in, out);
                    // Example: Content-Length 1000 with only 800 bytes copied returns EMPTY_BYTES,
                    // while totalSize -1 accepts whatever was read.
                    if (readSize != totalSize && totalSize != -1)
                    {
                        return EMPTY_BYTES;
                    } else
                    {
                        return out.toByteArray();
                    }
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            if (null != conn)
            {
                readErrorBody(conn);
            }
        } finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                } catch (IOException e)
                {
                }
            }
        }
        return EMPTY_BYTES;
    }

    /**
     * Returns the error body as text, an empty string if opening or reading it fails, or null when
     * there is no error stream; a failure while closing is ignored.
     */
    protected String readErrorBody(HttpURLConnection conn)
    {
        InputStream in = null;
        String result = null;
        try
        {
            try
            {
                in = getErrorResponseStream(conn);

                if (null != in)
                {
                    result = StreamUtils.readText(in);
                }
            } catch (IOException e)
            {
                result = "";
            } finally
            {
                if (null != in)
                {
                    in.close();
                }
            }
        } catch (IOException e)
        {

        }
        return result;
    }

    /**
     * GET appends the encoded params to the URL, POST sets a form Content-Type, and POST and PUT
     * enable output. Headers, timeouts, config headers and the referer follow, and the body is
     * written last because getOutputStream connects, after which request properties can no longer
     * be set. Returns null if setRequestMethod throws ProtocolException.
     */
    public HttpURLConnection openConnection(RequestConfig config) throws IOException
    {

        final Proxy proxy = config.getProxy();
        if (null != proxy)
        {
            // Only a non-null proxy is passed on; a config with a null proxy makes no call here.
            httpClient.a(proxy);
        }

        HttpURLConnection connection = null;
        try
        {
            switch (config.getMethod())
            {
                case RequestConfig.METHOD_GET:
                {
                    URL url = null;
                    Map<String, String> params = config.getParams();
                    if (params != null)
                    {
                        final String query = config.buildQuery();
                        url = new URL(config.getUrl() + "?" + query);
                    } else
                    {
                        url = new URL(config.getUrl());
                    }
                    connection = httpClient.a(url);
                    connection.setRequestMethod("GET");
                }
                break;
                case RequestConfig.METHOD_POST:
                {
                    URL url = new URL(config.getUrl());
                    connection = httpClient.a(url);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Config headers added later use addRequestProperty and can add a second
                    // Content-Type value.
                    connection.setRequestProperty("Content-Type", RequestConfig.FORM_CONTENT_TYPE);
                }
                break;
                case RequestConfig.METHOD_PUT:
                {
                    URL url = new URL(config.getUrl());
                    connection = httpClient.a(url);
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                }
                break;
                case RequestConfig.METHOD_DELETE:
                {
                    URL url = new URL(config.getUrl());
                    connection = httpClient.a(url);
                    connection.setRequestMethod("DELETE");
                }
                break;
                default:
                    // IllegalArgumentException is unchecked, so it escapes the IOException catches
                    // in the request methods.
                    throw new IllegalArgumentException("Unknown HTTP method");

            }
        } catch (ProtocolException e)
        {
            e.printStackTrace();
            return null;
        }

        // Always sends RequestConfig.DEFAULT_USER_AGENT, whatever userAgent the config holds.
        connection.setRequestProperty("User-Agent", RequestConfig.DEFAULT_USER_AGENT);
        connection.setConnectTimeout(config.getConnectTimeout());
        connection.setReadTimeout(config.getReadTimeout());

        final Map<String, String> headers = config.getHeaders();
        if (null != headers)
        {
            final Set<String> keys = headers.keySet();
            for (String key : keys)
            {
                // addRequestProperty appends, so a config header such as User-Agent adds a second
                // value rather than replacing the one set above.
                connection.addRequestProperty(key, headers.get(key));
            }
        }
        // 设置referer
        if (!TextUtils.isEmpty(config.getReferer()))
            connection.setRequestProperty("referer", config.getReferer());
        // Writes a body only when output is enabled (POST, PUT) and params is non-empty; an empty
        // map sends no body.
        if (connection.getDoOutput() && config.getParams() != null && !config.getParams().isEmpty())
        {
            writeRequestBody(connection, config.buildQuery());
        }
        return connection;
    }

    /**
     * Encodes the query as UTF-8 bytes whatever charset the config holds, then closes the stream;
     * write errors are printed, not thrown, so the caller goes on to read the response.
     */
    protected void writeRequestBody(HttpURLConnection connection, String query)
    {
        OutputStream out = null;
        try
        {
            if (connectionChecker != null &&
                    connectionChecker.shouldSkipWrite(connection,query))
            {

            } else
            {
                out = connection.getOutputStream();
                byte[] data = query.getBytes("UTF-8");
                out.write(data);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private String buildQueryString(Map<String, String> params)
    {
        if (params == null)
            return null;

        final StringBuilder querys = new StringBuilder();
        for (String key : params.keySet())
        {
            if (querys.length() > 0)
                querys.append("&");
            querys.append(key);

            String value = params.get(key);
            if (value != null)
            {
                querys.append("=").append(URLEncoder.encode(value));
            }
        }

        return querys.toString();
    }

    /**
     * Saves a 200 response to file through downloadToFile; on IOException the error stream is read
     * into buf and dropped, and false is returned.
     */
    public boolean requestFile(RequestConfig config, File file)
    {

        HttpURLConnection connection = null;

        final byte[] buf = new byte[8192];
        try
        {
            connection = openConnection(config);
            return downloadToFile(connection, file);
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
            if (null != connection)
            {
                InputStream in = null;
                try
                {
                    in = getErrorResponseStream(connection);

                    if (in != null)
                    {
                        while (in.read(buf) > 0)
                        {
                            // 抛弃
                        }
                        in.close();
                    }
                } catch (IOException ee)
                {
                }
            }
        }

        return false;
    }

    /**
     * Returns the open input stream while the connection stays open, so the caller reads and
     * closes it; returns null on failure.
     */
    public InputStream requestStream(RequestConfig config)
    {
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try
        {
            connection = openConnection(config);
            inputStream = connection.getInputStream();
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
            if (null != connection)
            {
                readErrorBody(connection);
            }
        }

        return inputStream;
    }

    /**
     * Creates any missing parent directories, copies the whole body into targetFile and closes
     * both streams. A null connection or a status other than 200 returns false without touching
     * the file.
     */
    public boolean downloadToFile(HttpURLConnection conn, File targetFile) throws IOException
    {
        if (targetFile == null)
        {
            return false;
        }
        if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            File pFile = targetFile.getParentFile();
            if (!pFile.exists())
            {
                pFile.mkdirs();
            }
            long totalSize = conn.getContentLength();
            InputStream in = getResponseStream(conn);
            BufferedOutputStream out = null;

            long loadedSize;
            try
            {
                out = new BufferedOutputStream(
                        new FileOutputStream(targetFile));
                loadedSize = StreamUtils.copy(in, out);
                out.flush();
            } finally
            {
                if (out != null)
                {
                    out.close();
                }
                if (in != null)
                {
                    in.close();
                }
            }

            // Example: length -1 with 2048 bytes read is true, length 500 with 500 read is true,
            // and length 500 with 300 read is false with the partial file left in place.
            if (totalSize == -1 && loadedSize > 0 || loadedSize == totalSize)
            {
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    /**
     * Stored in the static field, so it replaces the checker for every instance.
     */
    public void setConnectionChecker(ConnectionChecker checker)
    {
        connectionChecker = checker;
    }

}
