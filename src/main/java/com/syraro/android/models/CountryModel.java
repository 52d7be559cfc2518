package com.syraro.android.models;

import java.io.Serializable;

/**
 * Serializable pair of a country code and name, built directly through its constructor.
 */
public class CountryModel implements Serializable {


    public String code;
    public String name;

    public CountryModel(String code, String name) {
        this.code = code;
        this.name = name;
    }

}
