/*
 * Loads the SuperpoweredOfflineUtils native library when the class initializes and exposes
 * applyFilters from it.
 */
package com.zallatix.recorder;

public class JNIImpl {

    static {
        System.loadLibrary("SuperpoweredOfflineUtils");
    }

    public static native String applyFilters(int distortion, String input, String output);

}
