/*
 * Robolectric checks of the three image edits on a synthetic pattern whose pixels encode their own
 * position: the leg stretch is judged by which row a pixel came from, the eye magnifier by the
 * pixels it must leave unchanged, and the face slimmer by leaving its source bitmap untouched.
 */
package com.norvara.makeup.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BeautyUtilsTest {

    /** Each row's red is its y, and its other channels vary along x. */
    private static Bitmap pattern(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red holds the row only while the height stays at most 256; the x terms wrap with
                // % 256.
                bitmap.setPixel(x, y, Color.rgb(y, x * 4 % 256, x * 9 % 256));
            }
        }
        return bitmap;
    }

    @Test
    public void longLegStretchesTheRowsAroundTheLegsAndSkipsTinyImages() {
        Bitmap source = pattern(50, 200);
        Rect legs = new Rect(0, 80, 50, 120);
        Bitmap result = LongLegsUtils.longLeg(source, legs, 0.2f);
        assertEquals(50, result.getWidth());
        assertEquals(200, result.getHeight());
        // legs.centerY() is 100, so below is 115 and above is 85; red under 113 at row 115 means
        // the pixel came from a row nearer the centre.
        int below = legs.centerY() + 15;
        int above = legs.centerY() - 15;
        assertTrue(Color.red(result.getPixel(25, below)) < below - 2);
        assertTrue(Color.red(result.getPixel(25, above)) > above + 2);

        Bitmap tiny = pattern(10, 4);
        // The 10 by 4 image must come back as the very same instance.
        assertSame(tiny, LongLegsUtils.longLeg(tiny, new Rect(0, 0, 10, 4), 0.2f));
    }

    @Test
    public void magnifyEyeKeepsThePixelsOutsideTheRadiusAndTheCentre() {
        Bitmap source = pattern(60, 60);
        // Taken before either call, so a change made in place to the source also fails the check.
        Bitmap before = source.copy(Bitmap.Config.RGB_565, false);
        int radius = 20;
        // One eye inside the image, one whose square runs past two of its edges.
        for (Point centre : new Point[]{new Point(30, 30), new Point(5, 55)}) {
            Bitmap result = MagnifyEyeUtils.magnifyEye(source, centre, radius, 3);
            for (int y = 0; y < 60; y++) {
                for (int x = 0; x < 60; x++) {
                    int dx = x - centre.x, dy = y - centre.y;
                    if (dx * dx + dy * dy > radius * radius || (dx == 0 && dy == 0)) {
                        assertEquals(x + "," + y, before.getPixel(x, y), result.getPixel(x, y));
                    }
                }
            }
        }
    }

    @Test
    public void smallFaceMeshLeavesTheSourceAsItWas() {
        Bitmap source = pattern(60, 60);
        Bitmap before = source.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap result = SmallFaceUtils.smallFaceMesh(source, Collections.singletonList(new Point(10, 30)),
                Collections.singletonList(new Point(50, 30)), new Point(30, 30), 5);
        assertTrue(source.sameAs(before));
        assertEquals(60, result.getWidth());
        assertEquals(60, result.getHeight());
    }
}
