package com.norvara.makeup.draw;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * 口红: fills the lip ring with one colour.
 */
public class LipDraw {

    /** @param alpha 0 to 255 */
    public static void drawLipPerfect(Canvas canvas, Path lipPath, int color, int alpha) {
        FoundationDraw.draw(canvas, lipPath, color, alpha);
    }
}
