package com.tortatix.app.picisx.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.LoadListener;
import com.tortatix.app.picisx.core.sync.DirtyManager;
import com.tortatix.app.picisx.core.util.UserSession;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sends the app's API calls: a POST of a form (or multipart) body to api_base_url + path, with
 * the logged-in user's token in the App-Token header. The answer's envelope is parsed with the
 * caller's TypeToken; its data goes to the callback on the main thread, and a failure that the
 * callback leaves unhandled goes to the LoadListener. Each instance belongs to the context that
 * asked for it, so cancelAll() stops only that context's requests.
 */
public class ApiClient {

    /** ErrorMessages.NET_ERROR: no answer from the server. */
    private static final int NET_ERROR = -4;

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Plain Gson, so fields without @Expose (NewMessageCount.num) are read too. */
    private static final Gson gson = new Gson();
    private static final List<Pending> pending = new ArrayList<>();
    private static String baseUrl;

    private final Context context;

    private static class Pending {
        Object owner;
        String key;
        Call call;
    }

    private ApiClient(Context context) {
        this.context = context;
    }

    public static ApiClient getInstance(Context context) {
        if (baseUrl == null) {
            baseUrl = context.getString(R.string.api_base_url);
        }
        return new ApiClient(context);
    }

    /** The full URL of path; callers use it to build cancel keys. */
    public static String addScheme(String path) {
        return baseUrl + path;
    }

    public static String buildUrl(String path) {
        return addScheme(path);
    }

    public <T> void request(LoadListener listener, String path, RequestBody body,
                            TypeToken<? extends ApiResult<T>> type, ResultListener<T> callback) {
        send(listener, path, body, type, callback, null);
    }

    /** flag is passed by callers and has no effect on the request. */
    public <T> void request(LoadListener listener, String path, RequestBody body,
                            TypeToken<? extends ApiResult<T>> type, ResultListener<T> callback, boolean flag) {
        send(listener, path, body, type, callback, null);
    }

    /** key names the request for cancelRequest / cancelWithScheme. */
    public <T> void request(LoadListener listener, String path, RequestBody body,
                            TypeToken<? extends ApiResult<T>> type, ResultListener<T> callback, boolean flag, String key) {
        send(listener, path, body, type, callback, key);
    }

    public <T> void requestWithKey(LoadListener listener, String path, RequestBody body,
                                   TypeToken<? extends ApiResult<T>> type, ResultListener<T> callback, boolean flag, String key) {
        send(listener, path, body, type, callback, key);
    }

    public <T> void requestWithFlag(LoadListener listener, String path, RequestBody body,
                                    TypeToken<? extends ApiResult<T>> type, ResultListener<T> callback, boolean flag) {
        send(listener, path, body, type, callback, null);
    }

    public <T> void requestWithTag(LoadListener listener, String path, RequestBody body,
                                   TypeToken<? extends ApiResult<T>> type, ResultListener<T> callback, boolean flag, String key) {
        send(listener, path, body, type, callback, key);
    }

    public <T> void post(LoadListener listener, String path, RequestBody body,
                         TypeToken<? extends ApiResult<T>> type, ResultListener<T> callback, boolean flag, String key) {
        send(listener, path, body, type, callback, key);
    }

    /** A multipart form of params, plus the file at filePath as part "image" when it is not null. */
    public <T> void post(String path, LoadListener listener, Map<String, String> params, String filePath,
                         TypeToken<? extends ApiResult<T>> type, ResultListener<T> callback) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addFormDataPart(param.getKey(), param.getValue());
        }
        if (filePath != null) {
            File file = new File(filePath);
            builder.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        send(listener, path, builder.build(), type, callback, null);
    }

    public <T> void postWithFragment(LoadListener fragment, String path, RequestBody body,
                                     TypeToken<? extends ApiResult<T>> type, ResultListener<T> callback) {
        send(fragment, path, body, type, callback, null);
    }

    public <T> void postWithActivity(LoadListener activity, String path, RequestBody body,
                                     TypeToken<? extends ApiResult<T>> type, ResultListener<T> callback) {
        send(activity, path, body, type, callback, null);
    }

    /** Pending sync records are sent only for a logged-in user, since they go to usr/ paths. */
    public boolean shouldSync() {
        return UserSession.getInstance(context).isLoggedIn();
    }

    /** How many more requests can run at once right now. */
    public int getRemainingQuota() {
        return client.getDispatcher().getMaxRequestsPerHost() - client.getDispatcher().getRunningCallCount();
    }

    /**
     * Replaces any request pending under key with this one; once the server accepts it the
     * record is removed from DirtyManager, otherwise it stays queued.
     */
    public void cancelAndRequest(String path, RequestBody body, final String key, boolean isPost) {
        cancelRequest(key);
        send(null, path, body, null, new ResultListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                DirtyManager.getInstance(context).remove(key);
            }
        }, key);
    }

    public void cancelWithScheme(String key) {
        cancelRequest(key);
    }

    public void cancelRequest(String key) {
        cancel(null, key);
    }

    /** Cancels every request started through this context. */
    public void cancelAll() {
        cancel(context, null);
    }

    private static void cancel(Object owner, String key) {
        synchronized (pending) {
            Iterator<Pending> it = pending.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                if ((owner != null && p.owner == owner) || (key != null && key.equals(p.key))) {
                    p.call.cancel();
                    it.remove();
                }
            }
        }
    }

    private <T> void send(final LoadListener listener, String path, RequestBody body,
                          TypeToken<? extends ApiResult<T>> type, final ResultListener<T> callback, String key) {
        Request.Builder builder = new Request.Builder().url(baseUrl + path).post(body);
        String token = UserSession.getInstance(context).getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header("App-Token", token);
        }
        final Type resultType = type == null ? ApiResult.class : type.getType();
        final Pending p = new Pending();
        p.owner = context;
        p.key = key;
        p.call = client.newCall(builder.build());
        synchronized (pending) {
            pending.add(p);
        }
        p.call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(p, listener, callback, null, NET_ERROR, context.getString(R.string.net_error_retry_tips));
            }

            @Override
            public void onResponse(Response response) {
                String json;
                try {
                    json = response.body().string();
                } catch (IOException e) {
                    onFailure(response.request(), e);
                    return;
                }
                ApiResult<T> result = null;
                try {
                    if (response.isSuccessful()) {
                        result = gson.fromJson(json, resultType);
                    }
                } catch (RuntimeException e) {
                    // an unreadable answer is reported as Error_default_retry below
                }
                if (result == null) {
                    deliver(p, listener, callback, null, ResultCode.Android.Error_default_retry.code,
                            ResultCode.Android.Error_default_retry.msg);
                } else {
                    if (result.time > 0) {
                        ServerClock.serverTimeOffset = result.time - System.currentTimeMillis();
                    }
                    deliver(p, listener, callback, result, result.code, result.msg);
                }
            }
        });
    }

    /** On the main thread, unless the request was cancelled meanwhile. */
    private static <T> void deliver(final Pending p, final LoadListener listener, final ResultListener<T> callback,
                                    final ApiResult<T> result, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    if (p.call.isCanceled() || !pending.remove(p)) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onComplete();
                }
                if (result != null && code == 0) {
                    if (callback != null) {
                        callback.onSuccess(result.data);
                    }
                } else if ((callback == null || !callback.onFailure(code, msg)) && listener != null) {
                    if (code == NET_ERROR) {
                        listener.onErrorCode(R.string.net_error_retry_tips);
                    } else {
                        listener.onErrorMessage(msg);
                    }
                }
            }
        });
    }
}
