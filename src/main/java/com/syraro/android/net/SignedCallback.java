/*
 * OkGo callback that adds signing and token headers before a request and turns the raw response
 * into the model type given by the subclass. convertResponse reads the body, posts a MessageEvent
 * when the JSON code is 9999, and otherwise parses the whole body into T. Results are delivered
 * through onDataParsed or onFailure on the UI thread, not through OkGo's onSuccess, which does
 * nothing here. HTTP errors, JSON errors and model parse errors all end up in onFailure as an
 * ErrorModel.
 */
package com.syraro.android.net;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.HttpUtils;
import com.syraro.android.App;
import com.syraro.android.AppConstants;
import com.syraro.android.base.ErrorModel;
import com.syraro.android.base.MessageEvent;
import com.syraro.android.models.SignModel;
import com.syraro.android.utils.AesCipher;
import com.syraro.android.utils.JsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class SignedCallback<T extends ErrorModel> extends AbsCallback<T> {

    /**
     * Supplies the timestamp and signature headers and the anonymous flag that decides whether
     * user headers are sent.
     */
    private SignModel signModel;

    public SignedCallback(SignModel signModel) {
        this.signModel = signModel;
    }


    /**
     * Returns null when AesCipher throws, so callers must handle a null result.
     */
    public static String encrypt(String str) {
        try {
            AesCipher aesCipher = new AesCipher("YOUR_CIPHER_KEY");
            return aesCipher.encrypt(str);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    public T convertResponse(final Response response) {
        // 取子类声明的泛型实参，作为解析目标类型
        Type genType = getClass().getGenericSuperclass();
        // The runtime class must directly extend SignedCallback with a concrete type argument, as
        // in an anonymous new SignedCallback<DeviceModel>(sign){…}, which gives DeviceModel; a raw
        // subclass makes this cast fail.
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        if (response.code() == 200) {
            try {
                // The body can only be read once, so it is kept in a final variable for the
                // UI-thread Runnable to parse.
                final String body = response.body().string();
                JSONObject jsonObject = new JSONObject(body);
                // A body without an integer code throws here and goes to the catch below, which
                // reports code 0 with the exception message.
                final int code = jsonObject.getInt("code");
                String message="";
                if (jsonObject.has("message")){
                    message= jsonObject.getString("message");
                }
                // msg falls back to message, then to an empty string; for example
                // {"code":1,"message":"a"} gives "a", and {"code":1,"message":"a","msg":"b"} gives
                // "b".
                String msg = message;
                if (jsonObject.has("msg")){
                    msg= jsonObject.getString("msg");
                }
                final  String finalMsg = msg;
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For this code the body is not parsed; an APP_EVENT MessageEvent carrying
                        // LOGGED_IN_ELSEWHERE and the message is posted, and onFailure still runs.
                        if (code == 9999) {
                            EventBus.getDefault().post(new MessageEvent(AppConstants.APP_EVENT, AppConstants.LOGGED_IN_ELSEWHERE, finalMsg));

                            onFailure(new ErrorModel(code,finalMsg));
                        } else {
                            try {
                                // The whole body, not only its data field, is parsed into T, so T
                                // must describe the full envelope; if parsing fails, onFailure
                                // gets the server's code and message.
                                T t = JsonUtils.fromStringType(body, type);
                                onDataParsed(t);
                            } catch (Exception e) {
                                e.printStackTrace();
                                onFailure(new ErrorModel(code,finalMsg));
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Code 0 marks failures found while reading or parsing, not ones reported by the
                // server.
                final ErrorModel error = new ErrorModel(0, e.getMessage());
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailure(error);
                    }
                });
            }
        } else {
            // Uses the HTTP status and reason phrase when the status is anything other than 200.
            final ErrorModel error = new ErrorModel(response.code(), response.message());
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFailure(error);
                }
            });
        }

        // Reached after each of the three branches; the body has already been read or is not
        // needed.
        response.close();
        // 结果通过回调传递，这里返回null
        return null;
    }

    /**
     * Left empty because convertResponse returns null and results reach subclasses through
     * onDataParsed.
     */
    @Override
    public void onSuccess(com.lzy.okgo.model.Response<T> response) {

    }

    public abstract void onFailure(ErrorModel errorModel);

    public abstract void onDataParsed(T t);

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        // OkGo-level errors are mapped to code 0 with the response message and sent to the same
        // onFailure path.
        onFailure(new ErrorModel(0, response.message()));
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        request.headers("timestamp", signModel.timestamp);
        request.headers("signature", signModel.signature);
        // Anonymous requests carry only the timestamp and signature; signed requests add token and
        // statistics only when user info exists.
        if (!signModel.anonymous) {
            if(App.getInstance().getUserInfo() != null) {
                request.headers("token", App.getInstance().getUserInfo().token);
                request.headers("statistics", App.getInstance().getUserInfo().statistics);
            }

        }

        // super.onStart runs only after the headers are set.
        super.onStart(request);
    }
}
