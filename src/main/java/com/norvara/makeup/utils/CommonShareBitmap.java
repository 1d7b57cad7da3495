package com.norvara.makeup.utils;

import android.graphics.Bitmap;

/**
 * 主页面与三个编辑页共享的图片
 * The main page stores the chosen photo here, mutable, and the editors draw their results into it.
 */
public class CommonShareBitmap {
    public static Bitmap originBitmap;
}
