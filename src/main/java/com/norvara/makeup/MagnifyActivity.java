/*
 * Enlarges the eyes in a shared photo and lets the user compare, save, revert or apply the result.
 * loadImage keeps an untouched copy of CommonShareBitmap.originBitmap and a working copy, runs
 * face detection with landmarks on the photo, and magnifies both eyes of every detected face in
 * the working copy. The compare button swaps the single view for a side-by-side view fed from
 * those two bitmaps. recoverNowXING and applyNowXING write the original or the result back into
 * the shared bitmap in place. onDestroy releases the face engine and recycles the copies this
 * screen owns.
 */
package com.norvara.makeup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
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

import com.norvara.makeup.beauty.MagnifyEyeUtils;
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
import java.util.List;

/**
 * 眼睛放大
 */
public class MagnifyActivity extends AppCompatActivity {

    /* 预览结果 */
    private ImageView imgResult;
    private ImageView img;
    private View showPreview;
    /**
     * Flipped by the compare button; gotoPreview reads it to choose between the side-by-side panel
     * and the single MagnifyView.
     */
    private boolean isShowCompare = false; // 是否预览对比

    private ImageView MagnifyView;
    private Button compare;
    /**
     * Holds one landmark set per detected face from the last detection; it is only assigned when
     * at least one face was found.
     */
    List<FaceLandmarkInfo> faceLandmarks;

    /**
     * Working result: starts as a copy of the shared photo, is replaced by each magnify call, and
     * after recoverNowXING points at the shared bitmap itself; the save button writes whatever it
     * holds.
     */
    private Bitmap tmpBitmapXing = null;
    /**
     * Never edited, so it serves as the left side of the compare view, as the source for
     * recoverNowXING and as the size given to the face engine.
     */
    private Bitmap thisGlobalBitmapOriginal = null; //刚进入时的原图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeup_magnify_img);


        imgResult = findViewById(R.id.imgResult);
        img = findViewById(R.id.img);
        showPreview = findViewById(R.id.showPreview);


        MagnifyView = findViewById(R.id.MagnifyView);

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

        Button btn_SavePhoto = findViewById(R.id.btn_SavePhoto);
        btn_SavePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument is null when no shared photo existed at start, a case savePicXING2
                // reports with a toast.
                savePicXING2(tmpBitmapXing);
            }
        });

        // Runs last so that MagnifyView, which loadImage draws into, has already been looked up.
        loadImage();
    }


    private void loadImage() {
        // Without a shared photo both bitmaps stay null and nothing is shown or detected.
        if (CommonShareBitmap.originBitmap == null) return;
        // Two separate mutable copies, so editing the working one leaves the original intact for
        // compare and recover.
        thisGlobalBitmapOriginal = CommonShareBitmap.originBitmap.copy(Bitmap.Config.RGB_565, true);
        tmpBitmapXing = CommonShareBitmap.originBitmap.copy(Bitmap.Config.RGB_565, true);
        MagnifyView.setImageBitmap(tmpBitmapXing);


        // Input and output sizes equal the photo's, so landmark coordinates come back in the
        // photo's own pixel space and can be used directly as eye centres.
        Face.init(this.getBaseContext(), AndroidConfig
                .create()
                .setNormalMode()
                .openFunc(AndroidConfig.Func.Detect)
                .openFunc(AndroidConfig.Func.Landmark)
                .setInputImageFormat(AndroidConfig.ImageFormat.RGBA)
                .setInputImageSize(thisGlobalBitmapOriginal.getWidth(), thisGlobalBitmapOriginal.getHeight())
                .setOutputImageSize(thisGlobalBitmapOriginal.getWidth(), thisGlobalBitmapOriginal.getHeight())
        );

        // The engine is told to expect RGBA, so the RGB_565 copy (2 bytes per pixel) is redrawn
        // into an ARGB_8888 bitmap (4 bytes per pixel); a 100×50 photo thus yields 20,000 bytes
        // instead of 10,000.
        Bitmap faceBitmap = Bitmap.createBitmap(thisGlobalBitmapOriginal.getWidth(), thisGlobalBitmapOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(faceBitmap);

        canvas.drawBitmap(thisGlobalBitmapOriginal, 0, 0, null);

        Face.FaceDetect faceResult = Face.detect(bitmap2Bytes(faceBitmap));
        // With no face found nothing happens and no toast appears; the failure toast below only
        // fires when the landmark list is null.
        if (faceResult.getFaceCount() > 0) {
            faceLandmarks = faceResult.landmark2d();
            if (faceLandmarks != null) {
                // Each face feeds the previous result into the next magnify call, so the edits of
                // all faces accumulate in tmpBitmapXing.
                for (int i = 0; i < faceLandmarks.size(); i++) {

                    // 放大左眼
                    Bitmap leftMagnified = MagnifyEyeUtils.magnifyEye(tmpBitmapXing,
                            getLeftEyeCenterPoint(faceLandmarks.get(i)),
                            getLeftEyeRadius(faceLandmarks.get(i)) * 4,
                            3);
                    // 放大右眼
                    tmpBitmapXing = MagnifyEyeUtils.magnifyEye(leftMagnified,
                            getRightEyeCenterPoint(faceLandmarks.get(i)),
                            getRightEyeRadius(faceLandmarks.get(i)) * 4,
                            3);

                    // The left-eye bitmap is only an intermediate input to the right-eye call and
                    // is freed once that call has returned.
                    leftMagnified.recycle();
                }

                MagnifyView.setImageBitmap(tmpBitmapXing);
                Toast.makeText(MagnifyActivity.this, "眼睛自动增大了", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MagnifyActivity.this, "抱歉, 未识别到人脸部位", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 获取瘦脸人脸最外围的轮廓
     *
     * @param faceLandmark 人脸点位
     * @return 人脸轮廓
     */
    Path getFaceLandmarks(FaceLandmarkInfo faceLandmark) {
        // Traces points 0 to 36, then 68 down to 53, then 37 to 52, and closes the shape, so the
        // landmark list must hold at least 69 points.
        Path path = new Path();
        path.moveTo(faceLandmark.landmarks.get(0).X, faceLandmark.landmarks.get(0).Y);
        for (int i = 1; i < 37; i++) {
            path.lineTo(faceLandmark.landmarks.get(i).X, faceLandmark.landmarks.get(i).Y);
        }
        for (int i = 68; i >= 53; i--) {
            path.lineTo(faceLandmark.landmarks.get(i).X, faceLandmark.landmarks.get(i).Y);
        }
        for (int i = 37; i < 53; i++) {
            path.lineTo(faceLandmark.landmarks.get(i).X, faceLandmark.landmarks.get(i).Y);
        }
        path.close();
        return path;
    }

    /**
     * 获取嘴巴部位的轮廓
     *
     * @param faceLandmark 人脸点位
     * @return 嘴形轮廓
     */
    Path getMouthLandmarks(FaceLandmarkInfo faceLandmark) {
        // The outer shape runs 180 to 188 and then 204 down to 196; the inner shape runs 195 down
        // to 188 and then 204 to 211. The list must reach index 211.
        Path path = new Path();
        path.moveTo(faceLandmark.landmarks.get(180).X, faceLandmark.landmarks.get(180).Y);
        for (int i = 180; i < 189; i++) {
            path.lineTo(faceLandmark.landmarks.get(i).X, faceLandmark.landmarks.get(i).Y);
        }
        for (int i = 204; i >= 196; i--) {
            path.lineTo(faceLandmark.landmarks.get(i).X, faceLandmark.landmarks.get(i).Y);
        }
        path.close();

        Path inMouth = new Path();
        inMouth.moveTo(faceLandmark.landmarks.get(180).X, faceLandmark.landmarks.get(180).Y);
        for (int i = 195; i >= 188; i--) {
            inMouth.lineTo(faceLandmark.landmarks.get(i).X, faceLandmark.landmarks.get(i).Y);
        }
        for (int i = 204; i <= 211; i++) {
            inMouth.lineTo(faceLandmark.landmarks.get(i).X, faceLandmark.landmarks.get(i).Y);
        }
        // Subtracting the inner shape leaves only the ring between the outer and inner outlines.
        path.op(inMouth, Path.Op.DIFFERENCE);

        return path;
    }

    /**
     * 获取左眼
     *
     * @param faceLandmark 人脸点位
     */
    Point getLeftEyeCenterPoint(FaceLandmarkInfo faceLandmark) {
        // The sum is truncated to int before integer division: X values 101.6 and 110.2 give
        // 211.8, then 211, then a centre X of 105.
        int X = (int) (faceLandmark.landmarks.get(101).X + faceLandmark.landmarks.get(109).X) / 2;
        int Y = (int) (faceLandmark.landmarks.get(105).Y + faceLandmark.landmarks.get(113).Y) / 2;
        return new Point(X, Y);
    }

    /**
     * 获取右眼
     *
     * @param faceLandmark 人脸点位
     */
    Point getRightEyeCenterPoint(FaceLandmarkInfo faceLandmark) {
        // Same midpoint rule as the left eye, using points 117/125 horizontally and 121/129
        // vertically.
        int X = (int) (faceLandmark.landmarks.get(125).X + faceLandmark.landmarks.get(117).X) / 2;
        int Y = (int) (faceLandmark.landmarks.get(121).Y + faceLandmark.landmarks.get(129).Y) / 2;
        return new Point(X, Y);
    }

    /**
     * 获取左眼半径
     *
     * @param faceLandmark 人脸点位
     */
    int getLeftEyeRadius(FaceLandmarkInfo faceLandmark) {
        // The vertical gap between points 105 and 113, truncated; it turns negative if point 105
        // lies below point 113. Lid Y values of 200 and 220 give 20, which loadImage multiplies by
        // 4 to get 80.
        return (int) (faceLandmark.landmarks.get(113).Y - faceLandmark.landmarks.get(105).Y);
    }

    /**
     * 获取右眼半径
     *
     * @param faceLandmark 人脸点位
     */
    int getRightEyeRadius(FaceLandmarkInfo faceLandmark) {
        return (int) (faceLandmark.landmarks.get(129).Y - faceLandmark.landmarks.get(121).Y);
    }

    private byte[] bitmap2Bytes(Bitmap bitmap) {
        // The buffer is sized to exactly getByteCount so copyPixelsToBuffer fills it completely;
        // allocate gives a heap buffer, so array() returns its backing bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        return byteBuffer.array();
    }


    @Override
    protected void onDestroy() {
        // The engine was initialised in loadImage for this screen, so it is released here.
        Face.release();
        // The original copy belongs only to this screen and can be freed.
        if (thisGlobalBitmapOriginal != null && !thisGlobalBitmapOriginal.isRecycled()) {
            thisGlobalBitmapOriginal.recycle();
            thisGlobalBitmapOriginal = null;
        }
        // After recover, tmpBitmapXing is the shared photo itself, which the main page still shows.
        if (tmpBitmapXing != null && tmpBitmapXing != CommonShareBitmap.originBitmap && !tmpBitmapXing.isRecycled()) {
            tmpBitmapXing.recycle();
            tmpBitmapXing = null;
        }
        super.onDestroy();
    }


    private void gotoPreview() {
        // The two layouts are shown alternately; the compare images are refreshed only while
        // compare is on, which is why recoverNowXING also sets imgResult.
        showPreview.setVisibility(isShowCompare ? View.VISIBLE : View.GONE);
        MagnifyView.setVisibility(isShowCompare ? View.GONE : View.VISIBLE);

        if (isShowCompare) {
            if (thisGlobalBitmapOriginal != null) {
                img.setImageBitmap(thisGlobalBitmapOriginal);
            }
            if (tmpBitmapXing != null) {
                imgResult.setImageBitmap(tmpBitmapXing);
            }
        }
    }


    // 恢复原图
    public void recoverNowXING(View view) {
        // With no photo there is nothing to recover.
        if (CommonShareBitmap.originBitmap == null) return;
        // The saved original is drawn over the shared bitmap in place, so the shared photo itself
        // reverts. The working reference then points at that shared bitmap, which is why onDestroy
        // skips recycling it in that case.
        Bitmap b = CommonShareBitmap.originBitmap;
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(thisGlobalBitmapOriginal, 0, 0, null);
        tmpBitmapXing = b;
        MagnifyView.setImageBitmap(tmpBitmapXing);
        imgResult.setImageBitmap(tmpBitmapXing);
        Toast.makeText(MagnifyActivity.this, "已恢复~", Toast.LENGTH_SHORT).show();
    }
    // 应用本次操作, 返回上一页
    public void applyNowXING(View view) {
        // With no photo there is nothing to apply: the editor only closes.
        if (CommonShareBitmap.originBitmap == null) {
            finish();
            return;
        }
        // Drawing the result into the shared bitmap in place passes the edit on to whichever
        // screen holds that bitmap; both bitmaps have the same size because the working one is a
        // copy of it.
        Bitmap b = CommonShareBitmap.originBitmap;
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(tmpBitmapXing, 0, 0, null);
        finish();
    }


    // 保存到本地
    private void savePicXING2(final Bitmap mBitmap) {
        if (mBitmap == null) {
            Toast.makeText(this, "请用手滑动脸颊部位进行瘦脸, 再来保存吧", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The name comes from the current time in milliseconds; any exception from locating or
            // creating the file is reported as a save failure.
            String photoName = System.currentTimeMillis() + ".jpg";
            final File file = new File(FileUtil.getSaveDirPath(), photoName);
            if (!file.exists()) {
                file.createNewFile();
            }
            savePhotoAlbum(mBitmap, file);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }


    private void savePhotoAlbum(final Bitmap bitmap, final File outputFile) {
        if (bitmap == null) {
            return;
        }
        //如果希望能控制保存图片的进度，可以放到子线程保存
        try (final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            // compress reports a failed write by returning false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) throw new IOException("JPEG not written");
            // The stream is closed by try-with-resources after this flush, and a write failure
            // returns early with a toast.
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        //第一种直接生成文件的——更新相册——插入媒体数据库
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, outputFile.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            final ContentResolver resolver = getContentResolver();
            final Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (insertUri == null) {
                // A failed insert returns without any toast.
                return;
            }
            //第二步，把图片的流copy到insertUri下
            try (final OutputStream os = resolver.openOutputStream(insertUri);
                 final FileInputStream fis = new FileInputStream(outputFile)) {
                FileUtils.copy(fis, os);
            } catch (final IOException e) {
                e.printStackTrace();
                // An empty or partial row is no photo: it is taken out again.
                resolver.delete(insertUri, null, null);
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Before Q the existing file is handed to the media scanner instead; the callback only
            // logs, and the success toast below can appear before the scan finishes.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFile.getAbsolutePath()}, new String[]{"image/jpeg"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
        // Posting through runOnUiThread shows the toast correctly whether this method runs on the
        // UI thread or on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MagnifyActivity.this, "已保存到相册 ^_^", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
