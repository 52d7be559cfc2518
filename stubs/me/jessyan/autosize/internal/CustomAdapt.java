// Stand-in for AndroidAutoSize (me.jessyan.autosize): an activity's own adaptation settings.
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    boolean isBaseOnWidth();

    float getSizeInDp();
}
