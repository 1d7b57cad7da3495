package com.norvara.makeup.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.norvara.makeup.utils.BitmapUtils;
import com.norvara.makeup.utils.EyeAngleAndScaleCalc;

import java.util.List;

/**
 * 眼妆: lashes, double lids, liner, shadow and contact lenses.
 * The eye points are the 16 of one eye's ring: 0 and 8 its corners, 4 its top, 12 its bottom.
 */
public class EyeDraw {

    /**
     * Carries the material's top anchors onto the eye's corners and top, and, where the bean has
     * a bottom material, its bottom anchors onto the corners and bottom.
     *
     * @param alpha 0 to 255
     * @param flag  not read
     */
    public static void drawLash(Context context, Canvas canvas, EyeAngleAndScaleCalc.Bean bean,
                                List<Point> eyePoints, int alpha, boolean flag) {
        Paint paint = paint(alpha);
        canvas.drawBitmap(BitmapUtils.getBitmapByAssetsName(context, bean.resTop), topMatrix(bean, eyePoints), paint);
        if (bean.resBottom != null) {
            canvas.drawBitmap(BitmapUtils.getBitmapByAssetsName(context, bean.resBottom),
                    EyeAngleAndScaleCalc.calcMatrix(bean.bottomP1, bean.bottomP2, bean.bottomP3,
                            eyePoints.get(0), eyePoints.get(12), eyePoints.get(8)), paint);
        }
    }

    /** 美瞳: the lens material as a disc of the radius on the centre, kept inside the eye outline. */
    public static void drawContact(Canvas canvas, Bitmap bitmap, Path eyePath, Point center, int radius, int alpha) {
        canvas.save();
        canvas.clipPath(eyePath);
        canvas.drawBitmap(bitmap, null,
                new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius), paint(alpha));
        canvas.restore();
    }

    /** 眼影: the part bean.rect of the material, placed as drawLash places it, kept off the eye. */
    public static void drawShadow(Context context, Canvas canvas, EyeAngleAndScaleCalc.Bean bean,
                                  Path eyePath, List<Point> eyePoints, int alpha) {
        Bitmap bitmap = BitmapUtils.getBitmapByAssetsName(context, bean.resTop);
        canvas.save();
        canvas.clipOutPath(eyePath);
        canvas.concat(topMatrix(bean, eyePoints));
        canvas.clipRect(bean.rect);
        canvas.drawBitmap(bitmap, 0, 0, paint(alpha));
        canvas.restore();
    }

    private static Matrix topMatrix(EyeAngleAndScaleCalc.Bean bean, List<Point> eyePoints) {
        return EyeAngleAndScaleCalc.calcMatrix(bean.topP1, bean.topP2, bean.topP3,
                eyePoints.get(0), eyePoints.get(4), eyePoints.get(8));
    }

    private static Paint paint(int alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        return paint;
    }
}
