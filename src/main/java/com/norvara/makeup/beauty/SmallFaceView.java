/*
 * An ImageView that also keeps the bitmap last passed to setBitmap, so getBitmap returns what the
 * view shows.
 */
package com.norvara.makeup.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 瘦脸页面显示图片的 View
 */
public class SmallFaceView extends ImageView {
    /**
     * Set only through setBitmap, which stores it before showing it.
     */
    private Bitmap bitmap;

    public SmallFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
    }

    /** The bitmap shown, null before any. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
