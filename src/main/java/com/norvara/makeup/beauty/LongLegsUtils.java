package com.norvara.makeup.beauty;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 长腿功能
 * 纵向拉长
 */
public class LongLegsUtils {

    /**
     * @param unitK     拉长系数
     */
    public static Bitmap longLeg(Bitmap srcBitmap, Rect legRect, float unitK) {

        // 将源图片分划成200 * 200个小块，取得它的顶点坐标数
        int xPointCount = 200;
        int yPointCount = 200;
        int position = 0;
        // The grid step is the size / 200: a height of 1000 gives rows 5 px apart.
        float width = srcBitmap.getWidth();
        float height = srcBitmap.getHeight();
        // Holds one x,y pair per vertex: 201 * 201 vertices, 80,802 floats.
        float[] mVertsOrig = new float[(xPointCount + 1) * (yPointCount + 1) * 2];
        for (int y = 0; y < yPointCount + 1; y++) {
            float yf = (height * y / yPointCount);
            for (int x = 0; x < xPointCount + 1; x++) {
                float xf = (width * x / xPointCount);
                int index = position * 2;
                mVertsOrig[index] = xf;
                mVertsOrig[index + 1] = yf;
                position += 1;
            }
        }

        // 腿部区域中心 Y
        int legCenterY = legRect.centerY();
        // 原图高度
        int imageHeight = srcBitmap.getHeight();
        // Images under 5 px tall are returned as the same object, unwarped.
        if (imageHeight < 5) return srcBitmap;

        float fpad = legRect.height();     // 给到参数, 由外部来决定.
        // 40401 is 201 * 201, the vertex count, and it must change with xPointCount or
        // yPointCount. The second call warps the already warped mesh again.
        warpLeg(40401, mVertsOrig, legCenterY, imageHeight, fpad, unitK);
        warpLeg(40401, mVertsOrig, legCenterY, imageHeight, fpad, unitK);

        // 绘制拉长后的图片
        Bitmap dstBmp = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmapMesh(srcBitmap, xPointCount, yPointCount, mVertsOrig, 0, null, 0, null);
        return dstBmp;
    }


    private static void warpLeg(int vertCount, float[] verts, float legCenterY, int imageHeight, float pad, float unitK) {

        float halfPad = pad / 2;
        for (int i = 0; i < vertCount * 2; i += 2) {
            float dy = verts[i + 1] - legCenterY;
            // Only y moves. falloff falls from 1 at the leg centre to 0 one image height away. With
            // height 1000 and dy 100, falloff is 0.9, and with unitK 0.1 the linear band moves that
            // vertex 9 px.
            double falloff = (imageHeight - Math.abs(dy)) / imageHeight;

            // Within half the leg height the falloff is linear. Within the full leg height, or
            // anywhere below the centre, it is squared. Further above it is squared and halved,
            // and quartered beyond 1.5 leg heights.
            if (Math.abs(dy) < halfPad) {
                verts[i + 1] = (float) (verts[i + 1] + falloff * dy * unitK);
            } else if (Math.abs(dy) < halfPad * 2 || dy > 0) {
                verts[i + 1] = (float) (verts[i + 1] + falloff * falloff * dy * unitK);
            } else if (Math.abs(dy) < halfPad * 3) {
                verts[i + 1] = (float) (verts[i + 1] + falloff * falloff * dy * unitK / 2);
            } else {
                verts[i + 1] = (float) (verts[i + 1] + falloff * falloff * dy * unitK / 4);
            }

        }

    }
}
