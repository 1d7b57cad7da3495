// Stand-in for the face-detection library (an Android-native library that no registry here
// serves or replaces). It finds faces for real, if simply: each separate region of skin-coloured
// pixels big enough to be a face is one face, and a 212-point landmark template is laid over
// that region's bounds, in the index layout that the project's code reads.
package com.tenginekit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.tenginekit.model.FaceLandmarkInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Face {
    private static final int LANDMARK_COUNT = 212;
    private static final int MIN_FACE_PIXELS = 256;

    private static AndroidConfig config;

    public static void init(Context context, AndroidConfig androidConfig) {
        config = androidConfig;
    }

    public static void release() {
        config = null;
    }

    /** @param rgba the input image, four bytes a pixel (R, G, B, A), of the configured input size */
    public static FaceDetect detect(byte[] rgba) {
        int width = config.inputWidth;
        int height = config.inputHeight;
        int red = redOffset();
        boolean[] skin = new boolean[width * height];
        for (int i = 0; i < skin.length; i++) {
            skin[i] = isSkin(rgba[4 * i + red] & 0xFF, rgba[4 * i + 1] & 0xFF, rgba[4 * i + 2 - red] & 0xFF);
        }
        List<Rect> faces = new ArrayList<>();
        int[] stack = new int[skin.length];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start]) continue;
            // Flood fill of one 4-connected region; visited pixels are cleared.
            skin[start] = false;
            int top = 0, count = 0;
            stack[top++] = start;
            Rect bounds = new Rect(start % width, start / width, start % width, start / width);
            while (top > 0) {
                int p = stack[--top];
                int x = p % width, y = p / width;
                count++;
                bounds.union(x, y);
                if (x > 0 && skin[p - 1]) { skin[p - 1] = false; stack[top++] = p - 1; }
                if (x < width - 1 && skin[p + 1]) { skin[p + 1] = false; stack[top++] = p + 1; }
                if (y > 0 && skin[p - width]) { skin[p - width] = false; stack[top++] = p - width; }
                if (y < height - 1 && skin[p + width]) { skin[p + width] = false; stack[top++] = p + width; }
            }
            if (count >= Math.max(MIN_FACE_PIXELS, width * height / 400)) {
                faces.add(bounds);
            }
        }
        return new FaceDetect(faces, config);
    }

    /**
     * Where red lies in a pixel's four bytes. A device lays ARGB_8888 bitmaps out as R, G, B, A,
     * which is what the callers hand in; Robolectric's native graphics lay them out as B, G, R, A.
     */
    private static int redOffset() {
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        probe.eraseColor(Color.RED);
        ByteBuffer bytes = ByteBuffer.allocate(4);
        probe.copyPixelsToBuffer(bytes);
        return bytes.get(0) != 0 ? 0 : 2;
    }

    /** A common RGB skin rule: reddish, not too dark, and not grey. */
    private static boolean isSkin(int r, int g, int b) {
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
    }

    public static class FaceDetect {
        private final List<Rect> faces;
        private final List<FaceLandmarkInfo> landmarks;

        FaceDetect(List<Rect> faces, AndroidConfig config) {
            this.faces = faces;
            if (!config.funcs.contains(AndroidConfig.Func.Landmark)) {
                landmarks = null;
                return;
            }
            landmarks = new ArrayList<>();
            float scaleX = (float) config.outputWidth / config.inputWidth;
            float scaleY = (float) config.outputHeight / config.inputHeight;
            for (Rect face : faces) {
                landmarks.add(template(face, scaleX, scaleY));
            }
        }

        public int getFaceCount() {
            return faces.size();
        }

        public List<FaceLandmarkInfo> landmark2d() {
            return landmarks;
        }
    }

    /**
     * Lays the template over the face's bounds. Coordinates are fractions of the bounds; angles
     * are in degrees, with y pointing down, so 270 is the top of a ring and 90 its bottom.
     */
    private static FaceLandmarkInfo template(Rect face, float scaleX, float scaleY) {
        float[] u = new float[LANDMARK_COUNT];
        float[] v = new float[LANDMARK_COUNT];
        // Outline: 0-36 over the forehead from the right temple to the left one, 37-52 up the
        // right side from the chin, 53-68 up the left side from the chin.
        ring(u, v, 0, 37, 0.5f, 0.5f, 0.47f, 0.47f, -15, -150f / 36);
        ring(u, v, 37, 16, 0.5f, 0.5f, 0.47f, 0.47f, 80, -6);
        ring(u, v, 53, 16, 0.5f, 0.5f, 0.47f, 0.47f, 100, 6);
        // Brows: 69-84 left, 85-100 right, each a closed outline.
        ring(u, v, 69, 16, 0.3f, 0.33f, 0.12f, 0.025f, 180, 22.5f);
        ring(u, v, 85, 16, 0.7f, 0.33f, 0.12f, 0.025f, 0, -22.5f);
        // Eyes: 101-116 left (corners 101 and 109, top 105, bottom 113), 117-132 right (corners
        // 117 and 125, top 121, bottom 129).
        ring(u, v, 101, 16, 0.3f, 0.42f, 0.09f, 0.025f, 180, 22.5f);
        ring(u, v, 117, 16, 0.7f, 0.42f, 0.09f, 0.025f, 0, -22.5f);
        // Nose: 133-137 its lower edge, 138-153 and 154-169 its two sides from the wings up,
        // 170-179 the middle line, 175 the centre of the face.
        ring(u, v, 133, 5, 0.5f, 0.52f, 0.09f, 0.1f, 130, -20);
        ring(u, v, 138, 16, 0.5f, 0.52f, 0.09f, 0.1f, 150, 100f / 15);
        ring(u, v, 154, 16, 0.5f, 0.52f, 0.09f, 0.1f, 30, -100f / 15);
        ring(u, v, 170, 10, 0.5f, 0.5f, 0, 0.12f, -75, 15);
        // Mouth: corners 180 and 188; outer upper lip 180-188, inner upper lip 195 to 189, outer
        // lower lip 196-204 and inner lower lip 211 to 205, each left to right.
        ring(u, v, 180, 9, 0.5f, 0.75f, 0.14f, 0.045f, 180, 22.5f);
        ring(u, v, 189, 7, 0.5f, 0.75f, 0.14f, 0.01f, 337.5f, -22.5f);
        ring(u, v, 196, 9, 0.5f, 0.75f, 0.14f, 0.05f, 180, -22.5f);
        ring(u, v, 205, 7, 0.5f, 0.75f, 0.14f, 0.012f, 22.5f, 22.5f);

        FaceLandmarkInfo info = new FaceLandmarkInfo();
        for (int i = 0; i < LANDMARK_COUNT; i++) {
            info.landmarks.add(new FaceLandmarkInfo.LandmarkPoint(
                    (face.left + u[i] * face.width()) * scaleX, (face.top + v[i] * face.height()) * scaleY));
        }
        return info;
    }

    private static void ring(float[] u, float[] v, int first, int count, float centreU, float centreV,
                             float radiusU, float radiusV, float startDegrees, float stepDegrees) {
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(startDegrees + i * stepDegrees);
            u[first + i] = centreU + radiusU * (float) Math.cos(angle);
            v[first + i] = centreV + radiusV * (float) Math.sin(angle);
        }
    }
}
