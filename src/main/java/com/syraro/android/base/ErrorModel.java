/*
 * A plain holder for the code and message of a server reply, with a readable toString for logs.
 */
package com.syraro.android.base;

/**
 * 接口返回的公共部分：code 与 message（0 为成功）。
 */
public class ErrorModel {

    public int code;

    public String message;

    public ErrorModel() {
    }

    public ErrorModel(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorModel{code=" + code + ", message='" + message + "'}";
    }
}
