package com.norvara.makeup.utils;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * 计算素材贴到眼睛上的角度与缩放
 */
public class EyeAngleAndScaleCalc {

    /** A material for the eye: its image names and the anchor points on those images. */
    public static class Bean {
        public Point topP1, topP2, topP3;
        public Point bottomP1, bottomP2, bottomP3;
        public String resTop, resBottom;
        /** The part of resTop that drawShadow draws. */
        public Rect rect;
    }

    /**
     * The transform, rotation and scale included, that carries the material's three anchor
     * points onto the three points of the eye.
     */
    public static Matrix calcMatrix(Point src1, Point src2, Point src3, Point dst1, Point dst2, Point dst3) {
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(
                new float[]{src1.x, src1.y, src2.x, src2.y, src3.x, src3.y}, 0,
                new float[]{dst1.x, dst1.y, dst2.x, dst2.y, dst3.x, dst3.y}, 0, 3);
        return matrix;
    }
}
