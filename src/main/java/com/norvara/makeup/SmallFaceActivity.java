/*
 * Runs a face-slimming editor on the bitmap shared through CommonShareBitmap.originBitmap. On
 * creation it keeps an RGB_565 copy of that bitmap as the unedited original. It runs face
 * detection and passes each face's cheek and centre landmark points to
 * SmallFaceUtils.smallFaceMesh, then shows the result in SmallFaceView. The copy feeds the
 * side-by-side compare view and the undo handler, while the apply handler paints the view's
 * current bitmap back into the shared bitmap. Saving writes the view's bitmap as a JPEG file and
 * then registers that file with the system gallery.
 */
package com.norvara.makeup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvara.makeup.beauty.SmallFaceUtils;
import com.norvara.makeup.beauty.SmallFaceView;
import com.norvara.makeup.utils.CommonShareBitmap;
import com.norvara.mm.R;
import com.norvara.util.FileUtil;
import com.tenginekit.AndroidConfig;
import com.tenginekit.Face;
import com.tenginekit.model.FaceLandmarkInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 瘦脸功能
 */

public class SmallFaceActivity extends AppCompatActivity {
    private SmallFaceView smallFaceView;
    private ImageView img;
    private ImageView imgResult;
    private View showPreview;
    private Button compare;
    /**
     * Starts false, so the editable SmallFaceView is what shows first; the compare button flips
     * it.
     */
    private boolean isShowCompare = false;
    /**
     * Landmarks of every detected face, set in loadImage; it stays null when no face is found.
     */
    List<FaceLandmarkInfo> faceLandmarks;
    /**
     * Bitmap currently being edited. It starts as the shared bitmap itself, not a copy, and each
     * smallFaceMesh result replaces it.
     */
    private Bitmap tmpBitmapXing = null;
    /**
     * Activity-owned copy that stays unedited: it is shown on the compare screen, drawn back by
     * recoverNowXING and recycled in onDestroy.
     */
    private Bitmap thisGlobalBitmapOriginal = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeup_small_face);
        imgResult = findViewById(R.id.imgResult);
        img = findViewById(R.id.img);
        showPreview = findViewById(R.id.showPreview);

        smallFaceView = findViewById(R.id.smallFaceView);
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        compare = findViewById(R.id.compare);
        compare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowCompare = !isShowCompare;
                compare.setText(isShowCompare ? "关闭对比" : "对比");
                gotoPreview();
            }
        });

        Button btn_save = findViewById(R.id.btn_SavePhoto);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicXING2(smallFaceView.getBitmap());
            }
        });

        // Without a shared photo the screen opens empty and the detector is not initialised.
        if (CommonShareBitmap.originBitmap == null) return;
        loadImage();
    }

    private void loadImage() {
        if (CommonShareBitmap.originBitmap == null) return;
        // RGB_565 drops alpha and uses 2 bytes per pixel; the copy is mutable so it can be drawn
        // from and kept as is.
        thisGlobalBitmapOriginal = CommonShareBitmap.originBitmap.copy(Bitmap.Config.RGB_565, true);

        tmpBitmapXing = CommonShareBitmap.originBitmap;
        smallFaceView.setBitmap(tmpBitmapXing);

        Face.init(this.getBaseContext(), AndroidConfig.create()
                .setNormalMode()
                .openFunc(AndroidConfig.Func.Detect)
                .openFunc(AndroidConfig.Func.Landmark)
                .setInputImageFormat(AndroidConfig.ImageFormat.RGBA)
                .setInputImageSize(thisGlobalBitmapOriginal.getWidth(), thisGlobalBitmapOriginal.getHeight())
                .setOutputImageSize(thisGlobalBitmapOriginal.getWidth(), thisGlobalBitmapOriginal.getHeight())
        );

        // 人脸检测
        Bitmap argbBitmap = Bitmap.createBitmap(thisGlobalBitmapOriginal.getWidth(), thisGlobalBitmapOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the RGB_565 copy onto an ARGB_8888 canvas converts it to 4 bytes per pixel, the
        // layout and size the detector was configured for in Face.init.
        Canvas canvas = new Canvas(argbBitmap);
        canvas.drawBitmap(thisGlobalBitmapOriginal, 0, 0, null);

        // bitmap2Bytes gives width × height × 4 bytes, so a 640 × 480 photo becomes 1,228,800
        // bytes.
        Face.FaceDetect faceResult = Face.detect(bitmap2Bytes(argbBitmap));
        // With no face found, the view keeps the unedited shared bitmap and no message appears.
        if (faceResult.getFaceCount() > 0) {
            // 2d 点
            faceLandmarks = faceResult.landmark2d();
            if (faceLandmarks == null) {
                Toast.makeText(this, "抱歉, 未识别到人脸", Toast.LENGTH_SHORT).show();
                return;
            }

            // 遍历每一个人脸的 2d 点
            for (int i = 0; i < faceLandmarks.size(); i++) {
                // Each pass feeds the previous result back in, so with two faces the second face
                // is slimmed on the image where the first already is.
                tmpBitmapXing = SmallFaceUtils.smallFaceMesh(tmpBitmapXing, getLeftFacePoint(faceLandmarks.get(i)), getRightFacePoint(faceLandmarks.get(i)),
                        getCenterPoint(faceLandmarks.get(i)), 5);
            }
            smallFaceView.setBitmap(tmpBitmapXing);
            Toast.makeText(this, "已自动瘦脸了", Toast.LENGTH_SHORT).show();
        }
    }


    // 左脸的 12 个点
    // 57 ~ 68
    private static List<Point> getLeftFacePoint(FaceLandmarkInfo faceLandmark) {
        // Needs at least 69 landmarks; the int casts truncate, so an X of 120.9 becomes 120.
        List<Point> leftCheek = new ArrayList<>();
        for (int i = 57; i < 69; i++) {
            leftCheek.add(new Point((int) faceLandmark.landmarks.get(i).X, (int) faceLandmark.landmarks.get(i).Y));
        }
        return leftCheek;
    }

    // 右脸的 12 个点
    // 41 ~ 52
    private static List<Point> getRightFacePoint(FaceLandmarkInfo faceLandmark) {
        // Needs at least 53 landmarks; coordinates are truncated to int in the same way as for the
        // left cheek.
        List<Point> rightCheek = new ArrayList<>();
        for (int i = 41; i < 53; i++) {
            rightCheek.add(new Point((int) faceLandmark.landmarks.get(i).X, (int) faceLandmark.landmarks.get(i).Y));
        }
        return rightCheek;
    }

    // 中心 1 个点
    private static Point getCenterPoint(FaceLandmarkInfo faceLandmark) {
        // Index 175 means the landmark list must hold at least 176 points, or get throws.
        return new Point((int) faceLandmark.landmarks.get(175).X, (int) faceLandmark.landmarks.get(175).Y);
    }

    /**
     * ByteBuffer.allocate gives a heap buffer, so array() returns the very bytes
     * copyPixelsToBuffer filled, in the bitmap's own pixel layout.
     */
    private byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    @Override
    protected void onDestroy() {
        // The detector is released first; only the activity's own copy is recycled after it, never
        // the shared bitmap or the view's bitmap.
        Face.release();
        //释放资源
        if (thisGlobalBitmapOriginal != null && !thisGlobalBitmapOriginal.isRecycled()) {
            thisGlobalBitmapOriginal.recycle();
            thisGlobalBitmapOriginal = null;
        }
        super.onDestroy();
    }

    /**
     * Compare mode hides the editor and shows two images: the unedited copy on one side and the
     * view's current bitmap on the other, read afresh on each toggle.
     */
    private void gotoPreview() {
        showPreview.setVisibility(isShowCompare ? View.VISIBLE : View.GONE);
        smallFaceView.setVisibility(isShowCompare ? View.GONE : View.VISIBLE);
        if (isShowCompare) {
            if (thisGlobalBitmapOriginal != null) {
                img.setImageBitmap(thisGlobalBitmapOriginal);
            }
            imgResult.setImageBitmap(smallFaceView.getBitmap());
        }
    }

    // 缩脸撤销
    public void recoverNowXING(View view) {
        // With no photo there is nothing to recover.
        if (CommonShareBitmap.originBitmap == null) return;
        // Drawing the saved copy over the shared bitmap at 0,0 restores its pixels in place, so
        // every reader of CommonShareBitmap.originBitmap sees the restored image; the Canvas needs
        // that bitmap to be mutable.
        Bitmap origin = CommonShareBitmap.originBitmap;
        Canvas canvas = new Canvas(origin);
        canvas.drawBitmap(thisGlobalBitmapOriginal, 0, 0, null);
        // The restored shared bitmap becomes the edited bitmap again, so any further slimming
        // starts from the original photo.
        tmpBitmapXing = origin;
        smallFaceView.setBitmap(tmpBitmapXing);
        imgResult.setImageBitmap(tmpBitmapXing);
        Toast.makeText(this, "已恢复~", Toast.LENGTH_SHORT).show();
    }

    // 缩脸确定, 把当前效果写回原图
    public void applyNowXING(View view) {
        // With no photo there is nothing to apply: the editor only closes.
        if (CommonShareBitmap.originBitmap == null) {
            finish();
            return;
        }
        // Painting the view's bitmap over the shared one writes the edit into it in place, so code
        // reading CommonShareBitmap.originBitmap after finish gets the slimmed image.
        Bitmap origin = CommonShareBitmap.originBitmap;
        Canvas canvas = new Canvas(origin);
        canvas.drawBitmap(smallFaceView.getBitmap(), 0, 0, null);

        finish();

    }

    // /  缩脸 相册
    private void savePicXING2(final Bitmap bitmap) {
        // A null bitmap means SmallFaceView holds nothing to save, so a hint is shown instead.
        if (bitmap == null) {
            Toast.makeText(this, "请用手滑动脸颊部位进行瘦脸, 再来保存吧", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The name is the current time in milliseconds, so two saves within the same
            // millisecond share one file.
            String mFileName = System.currentTimeMillis() + ".jpg";
            File file = new File(FileUtil.getSaveDirPath(), mFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            savePhotoAlbum(bitmap, file);

        } catch (Exception e) {
            // Any exception from building or creating the file ends here, and nothing is written.
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void savePhotoAlbum(Bitmap bitmap, File outputPicFile) {

        if (bitmap == null) return;

        // try-with-resources flushes and closes the buffered stream before the gallery step reads
        // the file back.
        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputPicFile))) {
            // Quality 100 is the highest JPEG setting. compress reports a failed write by returning false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream)) throw new IOException("JPEG not written");
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // add image to system
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, the file is copied into a new MediaStore row under DCIM that
            // bears the file's name; android.os.FileUtils.copy, used below, exists only from that
            // API level.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, outputPicFile.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

            ContentResolver resolver = this.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // If the row cannot be made, the method ends silently: the JPEG file stays, but no
            // toast appears.
            if (uri == null) {
                return;
            }
            try (OutputStream outputStream = resolver.openOutputStream(uri);
                 FileInputStream fis = new FileInputStream(outputPicFile)) {
                FileUtils.copy(fis, outputStream);

            } catch (IOException e) {
                e.printStackTrace();
                // An empty or partial row is no photo: it is taken out again.
                resolver.delete(uri, null, null);
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Before Q the media scanner indexes the file at its own path; the scan runs
            // asynchronously, so the success toast below can show before onScanCompleted logs.
            String path = outputPicFile.getAbsolutePath();
            MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{path}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
        }

        // Reached only when the file and the gallery entry were written. runOnUiThread runs at
        // once when already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SmallFaceActivity.this, "已保存到相册 ^_^", Toast.LENGTH_SHORT).show();
            }
        });


    }
}
