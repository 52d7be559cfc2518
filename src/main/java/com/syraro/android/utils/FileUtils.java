package com.syraro.android.utils;

import com.syraro.android.App;

import java.io.File;

/**
 * Directories the app keeps its files in.
 */
public class FileUtils {

    /**
     * A directory under the app's external files dir (internal files dir when there is none), made if missing.
     */
    public static File getAppSubDirectory(String name) {
        File root = App.getContext().getExternalFilesDir(null);
        File dir = new File(root != null ? root : App.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
