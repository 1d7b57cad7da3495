/*
 * Robolectric tests that drive the main page and the three editors through their buttons, as a
 * user would. Each test draws a synthetic photo of ovals, hands it to the main page's picker as a
 * cached PNG file, taps an editor's button and builds the started editor from that intent, then
 * reads the result from the editor's ImageView. Results are compared against
 * CommonShareBitmap.originBitmap, which the picker fills and apply writes to, so the field is
 * cleared before every test. Toasts are read from Robolectric's shadow as the editors' answers.
 */
package com.norvara.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norvara.makeup.MagnifyActivity;
import com.norvara.makeup.MakeupsBeauty;
import com.norvara.makeup.SmallFaceActivity;
import com.norvara.makeup.utils.CommonShareBitmap;
import com.norvara.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The main page and the three editors, joined as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Fully opaque, so a lossless PNG round trip gives it back exactly; it passes isSkin (red 224
     * over 150, blue 136 under 170) while the blue ground fails.
     */
    private static final int SKIN = Color.rgb(224, 172, 136);
    /**
     * EDITORS and VIEWS run in parallel: index i pairs an editor's button with the id of the view
     * that shows its result.
     */
    private static final int[] EDITORS = {R.id.btn_makeup, R.id.btn_magnify, R.id.btn_small_face};
    private static final int[] VIEWS = {R.id.MakeupsBeautyView, R.id.MagnifyView, R.id.smallFaceView};
    /**
     * 180 by 260 pixels, inside the 300 by 340 photo.
     */
    private static final RectF FACE = new RectF(60, 40, 240, 300);

    /**
     * Reassigned by every open, so both point at the latest main page and editor.
     */
    private ActivityController<SplashSpotActivity> main;
    private ActivityController<? extends Activity> editor;

    @Before
    public void noPhoto() {
        // The field is static and outlives a test, so this keeps an earlier test's photo from
        // reaching the next.
        CommonShareBitmap.originBitmap = null;
    }

    /** A photo: a skin-coloured oval for each face, with darker eyes and a mouth, on a blue ground. */
    private static Bitmap photo(int width, RectF... faces) {
        // The height is fixed at 340; faces are drawn in order, so a later face covers an earlier
        // one where they overlap.
        Bitmap bitmap = Bitmap.createBitmap(width, 340, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 88, 200));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (RectF face : faces) {
            paint.setColor(SKIN);
            canvas.drawOval(face, paint);
            paint.setColor(Color.rgb(56, 40, 32));
            canvas.drawOval(part(face, 0.24f, 0.4f, 0.36f, 0.44f), paint);
            canvas.drawOval(part(face, 0.64f, 0.4f, 0.76f, 0.44f), paint);
            paint.setColor(Color.rgb(120, 32, 40));
            canvas.drawOval(part(face, 0.36f, 0.705f, 0.64f, 0.8f), paint);
        }
        return bitmap;
    }

    private static RectF part(RectF face, float left, float top, float right, float bottom) {
        // Corners come from at, which truncates; for FACE the left eye spans (103, 144) to (124,
        // 154).
        return new RectF(at(face, left, top).x, at(face, left, top).y, at(face, right, bottom).x, at(face, right, bottom).y);
    }

    private static Point at(RectF face, float u, float v) {
        // u and v are fractions of the face's width and height from its top-left corner; the int
        // cast truncates.
        return new Point((int) (face.left + u * face.width()), (int) (face.top + v * face.height()));
    }

    /** Taps the main page's picker button and answers the picker with the photo. */
    private Intent pick(Bitmap photo) throws IOException {
        // The click only records the picker intent; receiveResult below then drives
        // onActivityResult with the file's URI, as the system would.
        main.get().findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(main.get()).getNextStartedActivity();
        File file = new File(main.get().getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return pick;
    }

    /** Opens the main page, picks the photo (none when null) and taps an editor's button. */
    private Activity open(int button, Bitmap photo) throws Exception {
        // A fresh main page on each call, so no picker or editor intent is left over from an
        // earlier open.
        main = Robolectric.buildActivity(SplashSpotActivity.class).setup();
        if (photo != null) pick(photo);
        main.get().findViewById(button).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Pauses the main page as the system does when an editor comes in front; the apply test
        // later resumes it.
        main.pause();
        // The editor is built from the very intent the button started, and setup carries it
        // through to resumed.
        editor = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        return editor.get();
    }

    private static Bitmap shown(Activity activity, int view) {
        // Needs the view to hold a BitmapDrawable; a view with no drawable fails here with a
        // NullPointerException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(view)).getDrawable()).getBitmap();
    }

    private static Bitmap rgb565(Bitmap bitmap) {
        // Brings a bitmap to the 16-bit format so two bitmaps compare equal when they agree at
        // that precision.
        return bitmap.copy(Bitmap.Config.RGB_565, false);
    }

    private static int redness(int color) {
        // Uses integer division; the mouth colour (120, 32, 40) scores 120 - 36 = 84 and SKIN
        // scores 224 - 154 = 70.
        return Color.red(color) - (Color.green(color) + Color.blue(color)) / 2;
    }

    private static int lightness(int color) {
        // The sum of the three channels, from 0 to 765.
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    private static boolean isSkin(int color) {
        return Color.red(color) > 150 && Color.blue(color) < 170;
    }

    private static String toast() {
        // Throws when no toast has been shown yet, since the text is then null.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * The picked photo must be decoded mutable and ARGB_8888 with exact colours, at (150, 100)
     * inside the face and above the eyes, and be the bitmap the main page shows; a cancelled pick
     * keeps it, and each button starts its own editor.
     */
    @Test
    public void pickedPhotoIsSharedAndShownAndEachButtonOpensItsEditor() throws Exception {
        main = Robolectric.buildActivity(SplashSpotActivity.class).setup();
        Intent pick = pick(photo(300, FACE));
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Bitmap shared = CommonShareBitmap.originBitmap;
        assertTrue(shared.isMutable());
        assertEquals(Bitmap.Config.ARGB_8888, shared.getConfig());
        assertEquals(SKIN, shared.getPixel(150, 100));
        assertSame(shared, shown(main.get(), R.id.photo));

        main.get().findViewById(R.id.btn_pick).performClick();
        // onActivityResult returns early on RESULT_CANCELED, so the field must still hold the same
        // instance.
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertSame(shared, CommonShareBitmap.originBitmap);

        Class<?>[] editors = {MakeupsBeauty.class, MagnifyActivity.class, SmallFaceActivity.class};
        for (int i = 0; i < EDITORS.length; i++) {
            main.get().findViewById(EDITORS[i]).performClick();
            // getNextStartedActivity consumes one intent per call, so each click is checked
            // against its own intent.
            assertEquals(editors[i].getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void makeupReddensTheLipsAndLightensTheFaceOnlyWhereThereIsOne() throws Exception {
        Bitmap shown = shown(open(R.id.btn_makeup, photo(300, FACE)), R.id.MakeupsBeautyView);
        Bitmap before = CommonShareBitmap.originBitmap;
        // For FACE, lip is (150, 227), inside the mouth's rows 223 to 248, and forehead is (150,
        // 92), above the eyes.
        Point lip = at(FACE, 0.5f, 0.72f);
        Point forehead = at(FACE, 0.5f, 0.2f);
        assertTrue(redness(shown.getPixel(lip.x, lip.y)) > redness(before.getPixel(lip.x, lip.y)) + 20);
        assertTrue(lightness(shown.getPixel(forehead.x, forehead.y)) > lightness(before.getPixel(forehead.x, forehead.y)) + 20);
        assertEquals("已自动上彩妆了", toast());

        // With no face in the photo, the shown result must equal the photo at RGB_565 precision.
        shown = shown(open(R.id.btn_makeup, photo(300)), R.id.MakeupsBeautyView);
        assertTrue(shown.sameAs(rgb565(CommonShareBitmap.originBitmap)));
    }

    @Test
    public void bigEyesChangeThePixelsRoundEachEyeAndNoOthers() throws Exception {
        Bitmap shown = shown(open(R.id.btn_magnify, photo(300, FACE)), R.id.MagnifyView);
        assertEquals("眼睛自动增大了", toast());
        Bitmap before = rgb565(CommonShareBitmap.originBitmap);
        // For FACE the eyes are at (114, 149) and (186, 149), 72 pixels apart.
        Point[] eyes = {at(FACE, 0.3f, 0.42f), at(FACE, 0.7f, 0.42f)};
        // The editor's radius: four times the eye's height, a twentieth of the face's.
        double radius = 0.2 * FACE.height() + 3;
        int[] changed = new int[2];
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                if (shown.getPixel(x, y) == before.getPixel(x, y)) continue;
                int eye = Math.hypot(x - eyes[0].x, y - eyes[0].y) <= radius ? 0 : 1;
                assertTrue("changed at " + x + "," + y, Math.hypot(x - eyes[eye].x, y - eyes[eye].y) <= radius);
                changed[eye]++;
            }
        }
        assertTrue(changed[0] > 0 && changed[1] > 0);
    }

    /** The first and last skin pixel of a row. */
    private static int[] skinSpan(Bitmap bitmap, int y) {
        // Both stay -1 when the row has no skin pixel.
        int first = -1, last = -1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (isSkin(bitmap.getPixel(x, y))) {
                if (first < 0) first = x;
                last = x;
            }
        }
        return new int[]{first, last};
    }

    @Test
    public void slimFaceMovesTheCheekSidesIn() throws Exception {
        Activity slim = open(R.id.btn_small_face, photo(300, FACE));
        assertEquals("已自动瘦脸了", toast());
        // For FACE this is row 209, between the eyes' bottom at 154 and the mouth's top at 223.
        int y = at(FACE, 0.5f, 0.65f).y;
        int[] before = skinSpan(CommonShareBitmap.originBitmap, y);
        int[] after = skinSpan(shown(slim, R.id.smallFaceView), y);
        // Both edges of the skin span must move more than 2 pixels inward.
        assertTrue(after[0] > before[0] + 2);
        assertTrue(after[1] < before[1] - 2);
    }

    @Test
    public void everyEditorEditsEachOfTwoFaces() throws Exception {
        // Two 160 by 240 faces side by side in a 400-wide photo, with 40 pixels of ground between
        // them.
        RectF[] faces = {new RectF(20, 60, 180, 300), new RectF(220, 60, 380, 300)};
        for (int i = 0; i < EDITORS.length; i++) {
            Bitmap shown = rgb565(shown(open(EDITORS[i], photo(400, faces)), VIEWS[i]));
            Bitmap before = rgb565(CommonShareBitmap.originBitmap);
            for (RectF face : faces) {
                int changed = 0;
                for (int y = (int) face.top; y < face.bottom; y++) {
                    for (int x = (int) face.left; x < face.right; x++) {
                        // Counted inside each face's bounding box, both sides at RGB_565
                        // precision.
                        if (shown.getPixel(x, y) != before.getPixel(x, y)) changed++;
                    }
                }
                assertTrue("editor " + i + " left a face as it was", changed > 100);
            }
        }
    }

    @Test
    public void compareShowsTheOriginalAndTheResultAndTurnsBack() throws Exception {
        for (int i = 0; i < EDITORS.length; i++) {
            Activity activity = open(EDITORS[i], photo(300, FACE));
            Button compare = activity.findViewById(R.id.compare);
            View preview = activity.findViewById(R.id.showPreview);
            View view = activity.findViewById(VIEWS[i]);
            // The first tap opens the comparison, showing the preview, hiding the result view and
            // changing the label; the second tap reverses all three.
            compare.performClick();
            assertEquals(View.VISIBLE, preview.getVisibility());
            assertEquals(View.GONE, view.getVisibility());
            assertEquals("关闭对比", compare.getText().toString());
            assertTrue(shown(activity, R.id.img).sameAs(rgb565(CommonShareBitmap.originBitmap)));
            // The comparison's result image must be the same bitmap instance the editor's view
            // shows.
            assertSame(shown(activity, VIEWS[i]), shown(activity, R.id.imgResult));

            compare.performClick();
            assertEquals(View.GONE, preview.getVisibility());
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals("对比", compare.getText().toString());
        }
    }

    private static int jpegs(File dir) {
        // listFiles returns null when the folder is missing or cannot be read, which counts as
        // zero.
        File[] files = dir.listFiles((folder, name) -> name.endsWith(".jpg"));
        return files == null ? 0 : files.length;
    }

    private int galleryRows() {
        // Counts every row of the external images table, so a failed save must leave the count
        // unchanged.
        try (Cursor rows = main.get().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void saveWritesAJpegOrSaysWhyNot() throws Exception {
        // The folder whose JPEGs are counted before and after each save.
        File dir = new File(FileUtil.getSaveDirPath());
        for (int button : EDITORS) {
            int saved = jpegs(dir);
            open(button, photo(300, FACE)).findViewById(R.id.btn_SavePhoto).performClick();
            assertEquals(saved + 1, jpegs(dir));
            assertEquals("已保存到相册 ^_^", toast());

            CommonShareBitmap.originBitmap = null;
            // With no photo, the save must write nothing and answer with a toast.
            open(button, null).findViewById(R.id.btn_SavePhoto).performClick();
            assertEquals(saved + 1, jpegs(dir));
            assertEquals("请用手滑动脸颊部位进行瘦脸, 再来保存吧", toast());
        }
        // A folder stands at each name that a save takes in the next ten seconds, so no JPEG can be written.
        long now = System.currentTimeMillis();
        for (long time = now; time < now + 10_000; time++) {
            new File(dir, time + ".jpg").mkdir();
        }
        for (int button : EDITORS) {
            Activity activity = open(button, photo(300, FACE));
            // Read before the save, so the check can show that a failed save adds no gallery row.
            int rows = galleryRows();
            activity.findViewById(R.id.btn_SavePhoto).performClick();
            assertEquals("保存失败", toast());
            assertEquals(rows, galleryRows());
        }
    }

    @Test
    public void recoverPutsTheOriginalBackAndLeavingKeepsIt() throws Exception {
        for (int i = 0; i < EDITORS.length; i++) {
            Activity activity = open(EDITORS[i], photo(300, FACE));
            // Copied now, so the comparison after recover does not rest on the shared bitmap
            // object itself.
            Bitmap original = rgb565(CommonShareBitmap.originBitmap);
            activity.findViewById(R.id.btn_recover).performClick();
            assertEquals("已恢复~", toast());
            assertSame(CommonShareBitmap.originBitmap, shown(activity, VIEWS[i]));
            assertTrue(rgb565(CommonShareBitmap.originBitmap).sameAs(original));
            // The main page still shows the shared photo after the editor is gone.
            editor.pause().stop().destroy();
            assertFalse(CommonShareBitmap.originBitmap.isRecycled());

            // With no photo, recover has nothing to do and must not fail.
            CommonShareBitmap.originBitmap = null;
            open(EDITORS[i], null).findViewById(R.id.btn_recover).performClick();
        }
    }

    @Test
    public void applyDrawsTheEditIntoTheSharedPhotoThatTheMainPageShows() throws Exception {
        for (int i = 0; i < EDITORS.length; i++) {
            Activity activity = open(EDITORS[i], photo(300, FACE));
            Bitmap result = rgb565(shown(activity, VIEWS[i]));
            // The editor must already have changed something, or the check after apply would pass
            // without any edit.
            assertFalse(result.sameAs(rgb565(CommonShareBitmap.originBitmap)));
            activity.findViewById(R.id.btn_apply).performClick();
            assertTrue(activity.isFinishing());
            // After apply the shared field holds the edit, compared at RGB_565 precision.
            assertTrue(rgb565(CommonShareBitmap.originBitmap).sameAs(result));
            // Resuming runs onResume, which sets the main page's photo from the shared field
            // again.
            main.resume();
            assertSame(CommonShareBitmap.originBitmap, shown(main.get(), R.id.photo));

            CommonShareBitmap.originBitmap = null;
            activity = open(EDITORS[i], null);
            activity.findViewById(R.id.btn_apply).performClick();
            // Apply must finish the editor even when there is no photo to draw into.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void backFinishesTheEditor() throws Exception {
        for (int button : EDITORS) {
            Activity activity = open(button, photo(300, FACE));
            // Back must finish the editor, returning control to the main page.
            activity.findViewById(R.id.btn_back).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
