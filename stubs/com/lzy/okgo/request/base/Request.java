// Stand-in for OkGo 3 (com.lzy.okgo): the common part of a request (url, tag, headers) and its asynchronous execution.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;

public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final Headers.Builder headers = new Headers.Builder();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) headers.set(key, value);
        return (R) this;
    }

    /** The method and body of this kind of request. */
    protected abstract okhttp3.Request.Builder generateRequest(okhttp3.Request.Builder builder);

    /**
     * onStart runs first, on the calling thread, so headers it adds go out with the call. The call runs on
     * OkHttp's dispatcher, convertResponse on its worker thread; onSuccess or onError, then onFinish, come on
     * the main thread. A call cancelled through OkGo.cancelTag reports nothing.
     */
    public void execute(final AbsCallback<T> callback) {
        callback.onStart(this);
        okhttp3.Request request = generateRequest(new okhttp3.Request.Builder())
                .url(url).headers(headers.build()).tag(tag).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, Response.<T>error(null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                Response<T> response;
                try {
                    response = Response.success(callback.convertResponse(rawResponse), rawResponse);
                } catch (Throwable t) {
                    response = Response.error(rawResponse, t);
                } finally {
                    rawResponse.close();
                }
                deliver(call, callback, response);
            }
        });
    }

    private static <T> void deliver(final Call call, final AbsCallback<T> callback, final Response<T> response) {
        if (call.isCanceled()) return;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
