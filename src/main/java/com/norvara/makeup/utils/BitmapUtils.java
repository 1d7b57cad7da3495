/*
 * Loads a bitmap from the app's assets by file name, logging and returning null when the file
 * cannot be opened or read.
 */
package com.norvara.makeup.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * 从 assets 读取图片
     * Returns null when the file cannot be read.
     */
    public static Bitmap getBitmapByAssetsName(Context context, String name) {
        // Try-with-resources closes the stream on success and on error; decodeStream yields null
        // for data it cannot decode.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("BitmapUtils", "cannot read asset " + name, e);
            return null;
        }
    }
}
