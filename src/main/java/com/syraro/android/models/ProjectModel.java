/*
 * Generic response wrapper whose payload type T is fixed by the caller.
 */
package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class ProjectModel <T> extends ErrorModel{

    public T datas;

    public ProjectModel(int code, String message) {
        super(code, message);
    }


    /**
     * The inherited code is printed under the label status.
     */
    @Override
    public String toString() {
        return "ProjectModel{" +
                "datas=" + datas +
                ", status=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
