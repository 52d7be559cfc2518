// Stand-in for OkGo 3 (com.lzy.okgo): a POST request with a JSON body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private RequestBody body;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        body = RequestBody.create(JSON, json);
        return this;
    }

    public PostRequest<T> upJson(JSONObject jsonObject) {
        return upJson(jsonObject.toString());
    }

    @Override
    protected okhttp3.Request.Builder generateRequest(okhttp3.Request.Builder builder) {
        return builder.post(body != null ? body : RequestBody.create(null, new byte[0]));
    }
}
