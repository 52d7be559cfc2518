package com.syraro.android.views.guidance.model;

/**
 * Shapes of a guide page's cut-out.
 */
public class HighLight {
    public enum Shape {
        CIRCLE
    }
}
