package com.norvara.makeup.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

/**
 * 眉毛: the brow material stretched over the brow outline's bounds and kept inside the outline.
 */
public class BrowDraw {

    /** @param alpha 0 to 255 */
    public static void draw(Canvas canvas, Bitmap bitmap, Path browPath, int alpha) {
        BlushDraw.drawBlush(canvas, bitmap, browPath, alpha);
    }
}
