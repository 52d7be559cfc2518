/*
 * Serializable holder for device values, filled by one of two constructors that set separate
 * groups of fields; fields a constructor does not set keep their defaults (0, 0.0 or false).
 */
package com.syraro.android.models;

import java.io.Serializable;

public class BleCodeModel  implements Serializable{

    public int type;
    public int value;
    public int attachStatus;
    public float progress;
    public int dbValue;
    public boolean isRandom;
    @Override
    public String toString() {
        return "BleCodeModel{" +
                "type=" + type +
                ", value=" + value +
                ", attachStatus=" + attachStatus +
                ", progress=" + progress +
                ", dbValue=" + dbValue +
                ", isRandom=" + isRandom +
                '}';
    }



    /**
     * Leaves progress at 0.0, dbValue at 0 and isRandom false.
     */
    public BleCodeModel(int type, int value, int attachStatus) {
        this.type = type;
        this.value = value;
        this.attachStatus = attachStatus;
    }

    /**
     * Leaves type, value and attachStatus at 0 and isRandom false.
     */
    public BleCodeModel(float progress, int dbValue) {
        this.progress = progress;
        this.dbValue = dbValue;
    }




}
