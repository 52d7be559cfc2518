package com.syraro.android.models;

import com.syraro.android.base.ErrorModel;

public class ProjectModel <T> extends ErrorModel{

    public T datas;

    public ProjectModel(int status, String message) {
        super(status, message);
    }


    @Override
    public String toString() {
        return "ProjectModel{" +
                "datas=" + datas +
                ", status=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
