package com.norvara.makeup.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 粉底: fills the face outline with one colour.
 */
public class FoundationDraw {

    /** @param alpha 0 to 255 */
    public static void draw(Canvas canvas, Path path, int color, int alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawPath(path, paint);
    }
}
