/*
 * Builds the signed request body for one network call. The constructor takes a URL and alternating
 * key/value strings and puts the pairs in a JSON object. It can encrypt that object's text with
 * RNCryptor, then wraps the result under the key "param". The class and method names come from the
 * last two URL path segments, and the timestamp is the current time in whole seconds. The
 * signature is those three joined with the wrapped body and hashed through CommonUtils.getMd5.
 * Every field is public and set in the constructor, and static helpers expose RNCryptor encryption
 * and decryption to other callers.
 */
package com.syraro.android.models;

import com.syraro.android.utils.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tgio.rncryptor.RNCryptorNative;

/**
 * 网络请求参数签名生成model
 */
public class SignModel {

    /**
     * The main constructor always overwrites this initial true; the shorter constructors pass
     * true.
     */
    public boolean encrypt = true;//是否需要对参数加密
    public boolean anonymous;
    public String url;//请求url
    public String className;
    public String methodName;
    public String timestamp;
    public JSONObject jsonParams;//请求参数
    public String params;
    public String paramsValue;
    public JSONObject jsonObjectParams;
    public String signature;

    /**
     * @param url       请求url
     * @param anonymous
     * @param encrypt   是否需要对参数加密
     * @param extraArgs 请求参数，按键、值依次排列
     */
    public SignModel(String url, boolean anonymous, boolean encrypt, String... extraArgs) {
        this.url = url;
        this.anonymous = anonymous;
        this.encrypt = encrypt;

        // String.split drops trailing empty strings, so ".../user/login/" still gives className
        // "user" and methodName "login"; a URL with no "/" splits into one element, so index -2
        // throws.
        String[] split = this.url.split("/");
        this.className = split[split.length - 2];
        this.methodName = split[split.length - 1];

        // Whole seconds since the epoch, kept as text because it is concatenated into the signed
        // string.
        timestamp = System.currentTimeMillis() / 1000 + "";
        jsonParams = new JSONObject();
        try {
            // Reads pairs at indexes 0/1, 2/3 and so on; five args give two pairs and the fifth is
            // ignored. A repeated key keeps the later value.
            for (int i = 0; i < extraArgs.length / 2; i++) {
                String key = extraArgs[i * 2];
                String value = extraArgs[i * 2 + 1];
                jsonParams.put(key, value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // paramsValue stays null when not encrypting, and the next step uses that null to pick the
        // plain object.
        if (encrypt) {
            paramsValue = getRNCryptor(jsonParams.toString());
        }

        try {
            jsonObjectParams = new JSONObject();
            // Gives {"param":"<ciphertext>"} when encrypted, or {"param":{...pairs...}} when not.
            jsonObjectParams.put("param", paramsValue == null ? jsonParams : paramsValue);
            params = jsonObjectParams.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: a URL ending "/user/login" with timestamp "1000" hashes "userlogin1000"
        // followed by the params text; a null params is concatenated as "null".
        signature = CommonUtils.getMd5(className + methodName + timestamp + params);
    }

    /**
     * Encrypts with the fixed key and turns the returned bytes into a String using the platform
     * default charset.
     */
    public static String getRNCryptor(String content){
        RNCryptorNative cryptor = new RNCryptorNative();
        byte[] encrypt = cryptor.encrypt(content, "CLIENT_KEY_PLACEHOLDER");
        return new String(encrypt);
    }

    /**
     * Reverses getRNCryptor with the same fixed key.
     */
    public static String getRNDecrypt(String content){
        RNCryptorNative cryptor = new RNCryptorNative();
        return cryptor.decrypt(content, "CLIENT_KEY_PLACEHOLDER");
    }

    /**
     * Decrypts token using userToken as the password instead of the fixed key.
     */
    public static String getToken(String token, String userToken) {
        RNCryptorNative cryptor = new RNCryptorNative();
        return cryptor.decrypt(token, userToken);
    }

    /**
     * True when every character is a digit 0-9; because of the "*", an empty string also matches,
     * while "-1" or "1.5" do not.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }


    /**
     * @param url       请求url
     * @param anonymous
     * @param extraArgs 请求参数，按键、值依次排列
     */
    public SignModel(String url, boolean anonymous,  String... extraArgs) {
        // Defaults encrypt to true.
        this(url, anonymous, true, extraArgs);
    }

    /**
     * @param url       请求url
     * @param extraArgs 请求参数，按键、值依次排列
     */
    public SignModel(String url, String... extraArgs) {
        // Defaults anonymous to false and encrypt to true.
        this(url, false, true, extraArgs);
    }


    @Override
    public String toString() {
        // Lists every field except jsonObjectParams, whose text already appears as params.
        return "SignModel{" +
                "encrypt=" + encrypt +
                ", anonymous=" + anonymous +
                ", url='" + url + '\'' +
                ", className='" + className + '\'' +
                ", methodName='" + methodName + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", jsonParams=" + jsonParams +
                ", params='" + params + '\'' +
                ", paramsValue='" + paramsValue + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
