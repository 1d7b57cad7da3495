package com.norvara.makeup.beauty;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import java.util.List;

/**
 * 瘦脸功能
 * 网格变形: pulls the cheek sides in toward the face centre.
 */
public class SmallFaceUtils {

    /**
     * @param strength 瘦脸力度: each cheek point moves strength / 50 of its way to the centre
     * @return a new bitmap of the same size; the source is left as it was
     */
    public static Bitmap smallFaceMesh(Bitmap srcBitmap, List<Point> leftCheekPoints, List<Point> rightCheekPoints,
                                       Point centerPoint, int strength) {
        // 将源图片分划成100 * 100个小块, as LongLegsUtils does.
        int xPointCount = 100;
        int yPointCount = 100;
        float[] verts = new float[(xPointCount + 1) * (yPointCount + 1) * 2];
        int index = 0;
        for (int y = 0; y <= yPointCount; y++) {
            for (int x = 0; x <= xPointCount; x++) {
                verts[index++] = (float) srcBitmap.getWidth() * x / xPointCount;
                verts[index++] = (float) srcBitmap.getHeight() * y / yPointCount;
            }
        }
        warp(verts, leftCheekPoints, centerPoint, strength / 50f);
        warp(verts, rightCheekPoints, centerPoint, strength / 50f);

        Bitmap dstBmp = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        // The untouched image underneath fills any gap the moved mesh leaves at the border.
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        canvas.drawBitmapMesh(srcBitmap, xPointCount, yPointCount, verts, 0, null, 0, null);
        return dstBmp;
    }

    /**
     * Moves each vertex near one side's cheek points toward the centre. Every point reaches half
     * its distance to the centre, and its pull fades to nothing there. A vertex takes the
     * strongest pull among the points, in their weighted mean direction, so the side moves as one.
     */
    private static void warp(float[] verts, List<Point> cheekPoints, Point center, float k) {
        for (int i = 0; i < verts.length; i += 2) {
            float maxWeight = 0, sumWeight = 0, dx = 0, dy = 0;
            for (Point p : cheekPoints) {
                float toCenterX = center.x - p.x;
                float toCenterY = center.y - p.y;
                float reach = (float) Math.hypot(toCenterX, toCenterY) / 2;
                float distance = (float) Math.hypot(verts[i] - p.x, verts[i + 1] - p.y);
                if (distance >= reach) continue;
                float weight = (1 - distance / reach) * (1 - distance / reach);
                maxWeight = Math.max(maxWeight, weight);
                sumWeight += weight;
                dx += weight * toCenterX;
                dy += weight * toCenterY;
            }
            if (sumWeight > 0) {
                verts[i] += k * maxWeight * dx / sumWeight;
                verts[i + 1] += k * maxWeight * dy / sumWeight;
            }
        }
    }
}
