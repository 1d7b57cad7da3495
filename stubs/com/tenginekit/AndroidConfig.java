// Stand-in for the face-detection library's settings (an Android-native library that no
// registry here serves). It keeps what Face reads: the functions opened and the image sizes.
package com.tenginekit;

import java.util.EnumSet;

public class AndroidConfig {
    public enum Func { Detect, Landmark }

    public enum ImageFormat { RGBA }

    final EnumSet<Func> funcs = EnumSet.noneOf(Func.class);
    int inputWidth;
    int inputHeight;
    int outputWidth;
    int outputHeight;

    public static AndroidConfig create() {
        return new AndroidConfig();
    }

    public AndroidConfig setNormalMode() {
        return this;
    }

    public AndroidConfig openFunc(Func func) {
        funcs.add(func);
        return this;
    }

    /** RGBA, four bytes a pixel, is the one format there is. */
    public AndroidConfig setInputImageFormat(ImageFormat format) {
        return this;
    }

    public AndroidConfig setInputImageSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
        return this;
    }

    public AndroidConfig setOutputImageSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        return this;
    }
}
