package com.norvara.makeup.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 腮红: the blush material stretched over the cheek quad's bounds and kept inside the quad.
 */
public class BlushDraw {

    /** @param alpha 0 to 255 */
    public static void drawBlush(Canvas canvas, Bitmap bitmap, Path path, int alpha) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, null, bounds, paint);
        canvas.restore();
    }
}
