// Stand-in for OkGo 3 (com.lzy.okgo): the callback of a request; convertResponse turns the OkHttp response into the model.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    /** Main thread, before the call is made; headers added to request here are sent. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    /** Worker thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed", response.getException());
    }

    public void onFinish() {
    }

    /** Main thread, while a download is written. */
    public void downloadProgress(Progress progress) {
    }
}
