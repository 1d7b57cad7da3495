/*
 * Enlarges a circular region around an eye centre by inverse mapping. Each pixel inside the circle
 * is filled from a source pixel nearer the centre along the same ray, read from the unmodified
 * input. The output is a new RGB_565 copy, and pixels outside the circle keep their copied values.
 */
package com.norvara.makeup.beauty;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.norvara.makeup.utils.TimeAopUtils;

public class MagnifyEyeUtils {
    /**
     * 大眼
     *
     * @param eyeCenter 眼中心
     * @param radius    r
     * @param k         自定义控制.
     */
    public static Bitmap magnifyEye(Bitmap bitmap, Point eyeCenter, int radius, float k) {
        Bitmap resultBitmap;

        TimeAopUtils.start();
        // RGB_565 drops any alpha of the input, and the input bitmap is only read.
        resultBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);

        int minX = 0, maxX = 0, minY = 0, maxY = 0;

        // The loop box is the circle's bounding square clipped to the bitmap, so a centre 5 px
        // from the left edge with radius 20 starts at column 0.
        if ((eyeCenter.x - radius) < 0) minX = 0;
        else minX = eyeCenter.x - radius;

        if ((eyeCenter.y - radius) < 0) minY = 0;
        else minY = eyeCenter.y - radius;

        if ((eyeCenter.x + radius) >= bitmap.getWidth()) maxX = bitmap.getWidth() - 1;
        else maxX = eyeCenter.x + radius;

        if ((eyeCenter.y + radius) >= bitmap.getHeight()) maxY = bitmap.getHeight() - 1;
        else maxY = eyeCenter.y + radius;

        //计算放大后映射尺寸
        int radiusSquare = radius * radius;
        // k of 0 gives 0.5, and k of 2.5 gives 1.0.
        float magnifyLimit = (2.0f * k + 5.0f) / 10.0f;
        for (int i = minY; i <= maxY; i++) {
            int offsetY = i - eyeCenter.y;

            for (int j = minX; j <= maxX; j++) {
                int offsetX = j - eyeCenter.x;
                int distanceSquare = (offsetX) * (offsetX) + (offsetY) * (offsetY);
                if (distanceSquare <= radiusSquare) {
                    double distance = Math.sqrt(distanceSquare);
                    double distanceRatio = distance / radius;
                    // With d = distance / radius, the ratio is 1 at both the centre and the edge.
                    // With limit 0.5 and d 0.5 it is 0.875, so a pixel 10 px out with radius 20
                    // samples from 8.75 px out, which enlarges the middle.
                    double magnifyRatio = (1.0 - (distanceRatio - 1.0) * (distanceRatio - 1.0) * distanceRatio * magnifyLimit);
                    double sourceDistance = distance * magnifyRatio;

                    //转换到坐标系中
                    int relativeX = 0, relativeY = 0;
                    // Adding 0.5 before the int cast rounds to nearest for non-negative values;
                    // checkX and checkY then clamp the result to the bitmap.
                    relativeX = (int) (sourceDistance * (offsetX / distance) + eyeCenter.x + 0.5);
                    relativeY = (int) (offsetY / distance * sourceDistance + eyeCenter.y + 0.5);

                    relativeY = checkY(relativeY, bitmap);

                    relativeX = checkX(relativeX, bitmap);

                    // The centre pixel is skipped because distance 0 would make offset / distance
                    // NaN; it keeps its copied value.
                    if (j != eyeCenter.x || i != eyeCenter.y)
                        resultBitmap.setPixel(j, i, bitmap.getPixel(relativeX, relativeY));

                }
            }
        }
        TimeAopUtils.end("eye", "magnifyEye");
        return resultBitmap;
    }

    private static int checkY(int relativeY, Bitmap bitmap) {
        if (relativeY < 0) {
            relativeY = 0;
        } else if (relativeY >= bitmap.getHeight()) {
            relativeY = bitmap.getHeight() - 1;
        }
        return relativeY;
    }

    private static int checkX(int relativeX, Bitmap bitmap) {
        if (relativeX < 0) {
            relativeX = 0;
        } else if (relativeX >= bitmap.getWidth()) {
            relativeX = bitmap.getWidth() - 1;
        }
        return relativeX;
    }

}
