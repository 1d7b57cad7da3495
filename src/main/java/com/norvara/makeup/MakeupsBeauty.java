/*
 * Applies a fixed set of makeup effects to a shared photo and lets the user compare, restore,
 * apply or save the result. On creation, load() makes two mutable RGB_565 copies of
 * CommonShareBitmap.originBitmap. One is kept untouched for comparison and recovery; the other,
 * tmpBitmapXing, is painted on. Face landmarks are detected on an ARGB_8888 copy. For each face,
 * drawCaiZhuang walks makeupList in order, builds paths and point lists from landmark indices, and
 * hands them to the draw helpers, which paint onto tmpBitmapXing through a Canvas. applyNowXING
 * writes the result back into the shared bitmap, and savePicXING2 writes a JPEG file and registers
 * it with the system media store.
 */
package com.norvara.makeup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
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

import com.norvara.makeup.draw.BlushDraw;
import com.norvara.makeup.draw.BrowDraw;
import com.norvara.makeup.draw.EyeDraw;
import com.norvara.makeup.draw.FoundationDraw;
import com.norvara.makeup.draw.LipDraw;
import com.norvara.makeup.utils.BitmapUtils;
import com.norvara.makeup.utils.CommonShareBitmap;
import com.norvara.makeup.utils.EyeAngleAndScaleCalc;
import com.norvara.makeup.utils.Region;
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

public class MakeupsBeauty extends AppCompatActivity {
    /**
     * Main result view; gotoPreview hides it while the side-by-side compare panel is shown.
     */
    private ImageView MakeupsBeautyView; // 界面上显示的
    private View showPreview;
    private Button compare;
    /**
     * Compare mode flag; the compare button flips it, and gotoPreview reads it to decide which
     * views are visible.
     */
    private boolean isShowCompare = false;
    private ImageView img, imgResult;//对比图初始图和最终结果图

    /**
     * Owned by this activity and recycled in onDestroy, unless recoverNowXING has pointed it at
     * the shared bitmap.
     */
    private Bitmap tmpBitmapXing = null;    // 用于图像处理的临时图像(不要去直接操作原图)
    /**
     * Never drawn on, so recoverNowXING can paint it back over the shared bitmap; recycled in
     * onDestroy.
     */
    private Bitmap thisGlobalBitmapOriginal = null; // 全局备份,用于对比时显示原图
    /**
     * Result of the last detection, one entry per detected face; stays null until load finds a
     * face.
     */
    List<FaceLandmarkInfo> faceLandmarks;

    /**
     * The order of this list is the painting order: each region is drawn over the ones before it.
     */
    private List<Region> makeupList = new ArrayList<>();

    // 初始化彩妆
    public void initCaiZhuang() {
        // Clearing first stops repeated calls, one per face in load, from growing the list;
        // afterwards it holds nine regions, from foundation to contact lens.
        makeupList.clear();
        makeupList.add(Region.FOUNDATION);
        makeupList.add(Region.LIP);
        makeupList.add(Region.BLUSH);
        makeupList.add(Region.BROW);
        makeupList.add(Region.EYE_SHADOW);
        makeupList.add(Region.EYE_LASH);
        makeupList.add(Region.EYE_DOUBLE);
        makeupList.add(Region.EYE_LINE);
        makeupList.add(Region.EYE_CONTACT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeup_beauty);
        MakeupsBeautyView = findViewById(R.id.MakeupsBeautyView);
        imgResult = findViewById(R.id.imgResult);
        img = findViewById(R.id.img);

        showPreview = findViewById(R.id.showPreview);
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        compare = findViewById(R.id.compare);

        compare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press toggles the flag, swaps the button label between its two texts and
                // updates the visible views.
                isShowCompare = !isShowCompare;
                compare.setText(isShowCompare ? "关闭对比" : "对比");
                gotoPreview();
            }
        });

        Button SavePhoto = findViewById(R.id.btn_SavePhoto);
        SavePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the painted working copy, not the untouched original; it is null only when
                // load returned early, which savePicXING2 reports with a toast.
                savePicXING2(tmpBitmapXing);
            }
        });

        // Detection and painting run synchronously on the main thread during onCreate.
        load();
    }

    private void load() {

        // Without a shared photo nothing is copied, Face is never initialised and both bitmaps
        // stay null.
        if (CommonShareBitmap.originBitmap == null) {
            return;
        }

        // copy(..., true) returns mutable bitmaps; a Canvas can only wrap a mutable bitmap, and
        // the shared source must not be drawn on here.
        thisGlobalBitmapOriginal = CommonShareBitmap.originBitmap.copy(Bitmap.Config.RGB_565, true);
        // 实际进行彩妆处理的图像(此处必须要进行图像copy操作)
        tmpBitmapXing = CommonShareBitmap.originBitmap.copy(Bitmap.Config.RGB_565, true);
        // 将当前图像绑定到imageview上
        MakeupsBeautyView.setImageBitmap(tmpBitmapXing);


        // Input and output sizes are both the image's own width and height, and the path builders
        // below use landmark coordinates unscaled as canvas coordinates on tmpBitmapXing.
        Face.init(getBaseContext(), AndroidConfig.create()
                .setNormalMode()
                .openFunc(AndroidConfig.Func.Detect)
                .openFunc(AndroidConfig.Func.Landmark)
                .setInputImageFormat(AndroidConfig.ImageFormat.RGBA)
                .setInputImageSize(thisGlobalBitmapOriginal.getWidth(), thisGlobalBitmapOriginal.getHeight())
                .setOutputImageSize(thisGlobalBitmapOriginal.getWidth(), thisGlobalBitmapOriginal.getHeight())
        );

        // 将Bitmap转为ARGB_8888格式
        Bitmap bm = Bitmap.createBitmap(thisGlobalBitmapOriginal.getWidth(), thisGlobalBitmapOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        // The RGB_565 copy stores 2 bytes per pixel, while the detector is told to expect RGBA;
        // redrawing it into an ARGB_8888 bitmap gives 4 bytes per pixel, so a 100x100 image
        // becomes 40000 bytes.
        Canvas canvas = new Canvas(bm);
        canvas.drawBitmap(thisGlobalBitmapOriginal, 0, 0, null);
        //然后传入 detect
        Face.FaceDetect faceResult = Face.detect(bitmap2Bytes(bm));
        // When no face is found nothing is drawn and no toast appears; the view keeps showing the
        // unpainted copy.
        if (faceResult.getFaceCount() > 0) {
            // 识别人脸
            faceLandmarks = faceResult.landmark2d();
            if (faceLandmarks != null) {
                // Every face is painted onto the same tmpBitmapXing, and the region list is
                // rebuilt before each face.
                for (int i = 0; i < faceLandmarks.size(); i++) {
                    initCaiZhuang();
                    drawCaiZhuang(this, getMakeupListCaiZhuang(), tmpBitmapXing, faceLandmarks.get(i));
                }
                // Rebinding after drawing makes the view show the pixels that were changed through
                // the Canvas.
                MakeupsBeautyView.setImageBitmap(tmpBitmapXing);
                Toast.makeText(this, "已自动上彩妆了", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "抱歉, 未识别到人脸, 彩妆失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the detector that load initialised.
        Face.release();

        // The untouched copy is created in load and never handed out, so once non-null it is
        // recycled without further checks.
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


    /**
     * ************************************** 彩妆代码 start ******************************************
     */
    // 左侧腮红区域
    // 非常注意此处应该与 getFaceLandmarks中的Path保持一致, 否则就会出现: 腮红涂抹到脸的轮廓外
    Path getLeftBlushPathXing(FaceLandmarkInfo faceLandmarks) {
        Path path = new Path();

        // Closed quadrilateral of four landmarks; 68 and 61 are also vertices of the foundation
        // outline from getFaceLandmarks, which is why the comment above ties the two paths
        // together.
        path.moveTo(faceLandmarks.landmarks.get(68).X, faceLandmarks.landmarks.get(68).Y);
        path.lineTo(faceLandmarks.landmarks.get(114).X, faceLandmarks.landmarks.get(114).Y);
        path.lineTo(faceLandmarks.landmarks.get(138).X, faceLandmarks.landmarks.get(138).Y);
        path.lineTo(faceLandmarks.landmarks.get(61).X, faceLandmarks.landmarks.get(61).Y);
        path.close();

        return path;
    }

    // 对于右侧
    // 非常注意此处应该与 getFaceLandmarks中的Path保持一致, 否则就会出现: 腮红涂抹到脸的轮廓外
    Path getRightBlushPathXing(FaceLandmarkInfo faceLandmarks) {
        Path path = new Path();

        // Mirror of the left shape: 51 and 45 come from the 37..52 run of the foundation outline.
        path.moveTo(faceLandmarks.landmarks.get(51).X, faceLandmarks.landmarks.get(51).Y);
        path.lineTo(faceLandmarks.landmarks.get(129).X, faceLandmarks.landmarks.get(129).Y);
        path.lineTo(faceLandmarks.landmarks.get(154).X, faceLandmarks.landmarks.get(154).Y);
        path.lineTo(faceLandmarks.landmarks.get(45).X, faceLandmarks.landmarks.get(45).Y);
        path.close();

        return path;
    }

    // 用于填充画眉的区域
    Path getLeftEyeBrowPathXing(FaceLandmarkInfo faceLandmarks) {

        Path path = new Path();
        // Starts at 69 and joins 70..84, giving a closed polygon of 16 points; the right brow does
        // the same with 85..100.
        path.moveTo(faceLandmarks.landmarks.get(69).X, faceLandmarks.landmarks.get(69).Y);

        for (int index = 70; index < 85; index++) {
            path.lineTo(faceLandmarks.landmarks.get(index).X, faceLandmarks.landmarks.get(index).Y);
        }
        path.close();
        return path;
    }

    Path getRightEyeBrowPathXing(FaceLandmarkInfo faceLandmarks) {

        Path path = new Path();
        path.moveTo(faceLandmarks.landmarks.get(85).X, faceLandmarks.landmarks.get(85).Y);

        for (int index = 86; index < 101; index++) {
            path.lineTo(faceLandmarks.landmarks.get(index).X, faceLandmarks.landmarks.get(index).Y);
        }

        path.close();
        return path;
    }

    // 用于填充粉底的区域
    Path getFaceLandmarks(FaceLandmarkInfo faceLandmarks) {
        Path path = new Path();
        // 脸部轮廓点
        path.moveTo(faceLandmarks.landmarks.get(0).X, faceLandmarks.landmarks.get(0).Y);
        // The outline visits 0..36 forward, then 68 down to 53, then 37..52 before closing: 37 +
        // 16 + 16 = 69 vertices. The descending middle run carries the edge from point 36 to 68
        // and ends at 53 before the jump to 37.
        for (int left = 1; left < 37; left++) {
            path.lineTo(faceLandmarks.landmarks.get(left).X, faceLandmarks.landmarks.get(left).Y);
        }

        // 反向处理
        for (int index = 68; index >= 53; index--) {
            path.lineTo(faceLandmarks.landmarks.get(index).X, faceLandmarks.landmarks.get(index).Y);
        }

        for (int right = 37; right < 53; right++) {
            path.lineTo(faceLandmarks.landmarks.get(right).X, faceLandmarks.landmarks.get(right).Y);
        }

        path.close();
        return path;
    }

    // 嘴唇轮廓
    Path getMouthLandmarks(FaceLandmarkInfo faceLandmarks) {
        Path path = new Path();
        // Outer edge: from 180 to 188, then back from 204 down to 196, then closed.
        path.moveTo(faceLandmarks.landmarks.get(180).X, faceLandmarks.landmarks.get(180).Y);
        for (int left = 180; left < 189; left++) {
            path.lineTo(faceLandmarks.landmarks.get(left).X, faceLandmarks.landmarks.get(left).Y);
        }
        // 反向
        for (int right = 204; right >= 196; right--) {
            path.lineTo(faceLandmarks.landmarks.get(right).X, faceLandmarks.landmarks.get(right).Y);
        }
        path.close();

        Path innerPath = new Path();  // 内层嘴巴区域
        // Inner contour: 180, then 195 down to 188, then 204 up to 211.
        innerPath.moveTo(faceLandmarks.landmarks.get(180).X, faceLandmarks.landmarks.get(180).Y);
        // 反向
        for (int inner = 195; inner >= 188; inner--) {
            innerPath.lineTo(faceLandmarks.landmarks.get(inner).X, faceLandmarks.landmarks.get(inner).Y);
        }
        // 内圈
        for (int inner = 204; inner <= 211; inner++) {
            innerPath.lineTo(faceLandmarks.landmarks.get(inner).X, faceLandmarks.landmarks.get(inner).Y);
        }
        // DIFFERENCE keeps the outer area minus the inner one, so lipstick fills only the band
        // between the two outlines and not the area inside the inner contour.
        path.op(innerPath, Path.Op.DIFFERENCE);

        return path;
    }


    // 左眼
    List<Point> getLeftEyePointXing(FaceLandmarkInfo faceLandmarks) {
        // Sixteen points 101..116, truncated to int by the cast (120.9 becomes 120); drawLash and
        // drawShadow take this list.
        List<Point> eyes = new ArrayList<>();
        for (int index = 101; index < 117; index++) {
            Point point = new Point((int) faceLandmarks.landmarks.get(index).X, (int) faceLandmarks.landmarks.get(index).Y);
            eyes.add(point);
        }
        return eyes;
    }

    // 右眼
    List<Point> getRightEyePointXing(FaceLandmarkInfo faceLandmarks) {
        List<Point> eyes = new ArrayList<>();
        // Same as the left eye, over points 117..132.
        for (int index = 117; index < 133; index++) {
            Point point = new Point((int) faceLandmarks.landmarks.get(index).X, (int) faceLandmarks.landmarks.get(index).Y);
            eyes.add(point);
        }
        return eyes;
    }

    // 左眼部位轮廓
    Path getLeftEyePathXing(FaceLandmarkInfo faceLandmarks) {
        Path path = new Path();

        // 这里要注意:  left_eye是从 101-116这个区间端的, 因此这里是[101-116]
        path.moveTo(faceLandmarks.landmarks.get(101).X, faceLandmarks.landmarks.get(101).Y);
        // Joins 102..116 after 101; close() links 116 back to 101. drawContact and drawShadow
        // receive this outline.
        for (int l_index = 102; l_index < 117; l_index++) {
            path.lineTo(faceLandmarks.landmarks.get(l_index).X,
                    faceLandmarks.landmarks.get(l_index).Y);
        }
        path.close();

        return path;
    }

    // 右眼部位轮廓
    Path getRightEyePathXing(FaceLandmarkInfo faceLandmarks) {
        Path path = new Path();

        path.moveTo(faceLandmarks.landmarks.get(117).X, faceLandmarks.landmarks.get(117).Y);
        for (int r_index = 118; r_index < 133; r_index++) {
            path.lineTo(faceLandmarks.landmarks.get(r_index).X,
                    faceLandmarks.landmarks.get(r_index).Y);
        }
        path.close();

        return path;
    }

    // 左眼中心点
    Point getLeftEyeCenterPoint(FaceLandmarkInfo faceLandmarks) {
        // 横坐标的最大值, 最小值
        float leftX = faceLandmarks.landmarks.get(101).X;
        // The cast binds to the sum before the division, so the sum is truncated and then divided
        // as an int: X101 = 100.6 and X109 = 120.2 give (int) 220.8 = 220, then 110.
        float rightX = faceLandmarks.landmarks.get(109).X;
        float topY = faceLandmarks.landmarks.get(105).Y;
        float bottomY = faceLandmarks.landmarks.get(113).Y;

        return new Point((int) (leftX + rightX) / 2, (int) (topY + bottomY) / 2);
    }

    // 右眼中心点
    Point getRightEyeCenterPoint(FaceLandmarkInfo faceLandmarks) {
        // 横坐标的最大值, 最小值
        float leftX = faceLandmarks.landmarks.get(125).X;
        // The indices are swapped relative to the left eye (125 for leftX, 117 for rightX); since
        // the two are only summed, the order does not change the result.
        float rightX = faceLandmarks.landmarks.get(117).X;
        float topY = faceLandmarks.landmarks.get(121).Y;
        float bottomY = faceLandmarks.landmarks.get(129).Y;

        return new Point((int) (leftX + rightX) / 2, (int) (topY + bottomY) / 2);
    }

    // 左眼半径
    int getLeftEyeRadius(FaceLandmarkInfo faceLandmarks) {
        // Full vertical distance from 105 to 113, not half of it: Y105 = 200.4 and Y113 = 230.9
        // give (int) 30.5 = 30. It is negative if 113 lies above 105.
        return (int) (faceLandmarks.landmarks.get(113).Y - faceLandmarks.landmarks.get(105).Y);
    }

    // 右眼半径
    int getRightEyeRadius(FaceLandmarkInfo faceLandmarks) {
        return (int) (faceLandmarks.landmarks.get(129).Y - faceLandmarks.landmarks.get(121).Y);
    }

    private byte[] bitmap2Bytes(Bitmap bm) {
        // getByteCount is row bytes times height, so for the ARGB_8888 bitmap from load the array
        // holds 4 bytes per pixel. allocate gives a heap buffer, so array() returns the filled
        // backing array.
        int bytes = bm.getByteCount();
        ByteBuffer buf = ByteBuffer.allocate(bytes);
        bm.copyPixelsToBuffer(buf);
        return buf.array();
    }

    /**
     * 给图像进行彩妆处理
     *
     * @param context       上下文对象
     * @param makeuList     需要化妆的区域, 如眉毛, 口红等
     * @param img           需要进行处理的原图(Bitmap)
     * @param faceLandmarks 人脸关键点
     */
    public void drawCaiZhuang(Context context, List<Region> makeuList,
                              Bitmap img, FaceLandmarkInfo faceLandmarks) {
        // A null image is skipped silently and nothing is drawn.
        if (img == null) {
            return;
        }

        // Every helper draws through one Canvas wrapping img, so img changes in place; an
        // immutable img makes the Canvas constructor throw, and the catch below absorbs that.
        try {
            // 创建画布
            Canvas canvas = new Canvas(img);

            // Regions are drawn in list order, not switch order; a region missing from the list is
            // not drawn.
            for (Region item : makeuList) {
                switch (item) {
                    case FOUNDATION:  // 粉底 -- 融合美白
                        // White colour with the last argument 80, applied over the foundation
                        // outline.
                        FoundationDraw.draw(canvas, getFaceLandmarks(faceLandmarks), 0xFFFFFFFF, 80);
                        break;
                    case BLUSH:  // 腮红
                        // 左右腮红
                        BlushDraw.drawBlush(canvas, BitmapUtils.getBitmapByAssetsName(context, "makeup/face_blush.png"),
                                getLeftBlushPathXing(faceLandmarks), 100);
                        // The two sides use separate assets, loaded from assets on every call,
                        // each passed with its own quadrilateral.
                        BlushDraw.drawBlush(canvas, BitmapUtils.getBitmapByAssetsName(context, "makeup/face_blush_right.png"),
                                getRightBlushPathXing(faceLandmarks), 100);
                        break;
                    case BROW://眉毛
                        BrowDraw.draw(canvas, BitmapUtils.getBitmapByAssetsName(context, "makeup/brow.png"),
                                getLeftEyeBrowPathXing(faceLandmarks), 100);
                        BrowDraw.draw(canvas, BitmapUtils.getBitmapByAssetsName(context, "makeup/brow_right.png"),
                                getRightEyeBrowPathXing(faceLandmarks), 100);
                        break;
                    case LIP://口红
                        // Red colour with the ring-shaped path from getMouthLandmarks.
                        LipDraw.drawLipPerfect(canvas, getMouthLandmarks(faceLandmarks), 0xFFFF0000, 100);
                        break;
                    case EYE_LASH://睫毛
                        // The fixed Points and asset names fill the Bean read by EyeDraw.drawLash;
                        // both eyes get the same Points and differ only in asset names, and every
                        // drawLash call here passes false.
                        EyeAngleAndScaleCalc.Bean eyeBean = new EyeAngleAndScaleCalc.Bean();
                        eyeBean.topP1 = new Point(90, 148);
                        eyeBean.topP2 = new Point(246, 83);
                        eyeBean.topP3 = new Point(405, 136);
                        eyeBean.bottomP1 = new Point(45, 8);
                        eyeBean.bottomP2 = new Point(65, 187);
                        eyeBean.bottomP3 = new Point(342, 32);
                        eyeBean.resTop = "makeup/lash_res_top.png";
                        eyeBean.resBottom = "makeup/lash_res_bottom.png";
                        EyeDraw.drawLash(context, canvas, eyeBean, getLeftEyePointXing(faceLandmarks), 80, false);

                        // A fresh Bean for the right eye, so nothing set for the left one carries
                        // over.
                        eyeBean = new EyeAngleAndScaleCalc.Bean();
                        eyeBean.topP1 = new Point(90, 148);
                        eyeBean.topP2 = new Point(246, 83);
                        eyeBean.topP3 = new Point(405, 136);
                        eyeBean.bottomP1 = new Point(45, 8);
                        eyeBean.bottomP2 = new Point(65, 187);
                        eyeBean.bottomP3 = new Point(342, 32);
                        eyeBean.resTop = "makeup/lash_res_top_right.png";
                        eyeBean.resBottom = "makeup/lash_res_bottom_right.png";
                        EyeDraw.drawLash(context, canvas, eyeBean, getRightEyePointXing(faceLandmarks), 80, false);
                        break;
                    case EYE_CONTACT://美瞳
                        //左眼
                        EyeDraw.drawContact(canvas, BitmapUtils.getBitmapByAssetsName(context, "makeup/eye.png"),
                                getLeftEyePathXing(faceLandmarks), getLeftEyeCenterPoint(faceLandmarks), getLeftEyeRadius(faceLandmarks), 120);

                        // Each eye uses the outline, centre and radius computed from its own
                        // landmarks.
                        EyeDraw.drawContact(canvas, BitmapUtils.getBitmapByAssetsName(context, "makeup/eye_right.png"),
                                getRightEyePathXing(faceLandmarks), getRightEyeCenterPoint(faceLandmarks), getRightEyeRadius(faceLandmarks), 120);
                        break;
                    case EYE_DOUBLE://双眼皮
                        // Switch cases share one block, so eyeBean declared under EYE_LASH is in
                        // scope here; it is reassigned before use, so no value from another case
                        // carries in. No bottom points or bottom asset are set for this case.
                        eyeBean = new EyeAngleAndScaleCalc.Bean();
                        eyeBean.topP1 = new Point(285, 288);
                        eyeBean.topP2 = new Point(459, 213);
                        eyeBean.topP3 = new Point(633, 288);
                        eyeBean.resTop = "makeup/double_eye.png";
                        EyeDraw.drawLash(context, canvas, eyeBean, getLeftEyePointXing(faceLandmarks), 150, false);

                        eyeBean = new EyeAngleAndScaleCalc.Bean();
                        eyeBean.topP1 = new Point(285, 288);
                        eyeBean.topP2 = new Point(459, 213);
                        eyeBean.topP3 = new Point(633, 288);
                        eyeBean.resTop = "makeup/double_eye_right.png";
                        EyeDraw.drawLash(context, canvas, eyeBean, getRightEyePointXing(faceLandmarks), 150, false);
                        break;
                    case EYE_LINE://眼线
                        eyeBean = new EyeAngleAndScaleCalc.Bean();
                        // Same structure as the double-lid case, with its own Points and assets
                        // and the value 100.
                        eyeBean.topP1 = new Point(298, 276);
                        eyeBean.topP2 = new Point(440, 216);
                        eyeBean.topP3 = new Point(604, 266);
                        eyeBean.resTop = "makeup/eye_line.png";
                        EyeDraw.drawLash(context, canvas, eyeBean, getLeftEyePointXing(faceLandmarks), 100, false);

                        eyeBean = new EyeAngleAndScaleCalc.Bean();
                        eyeBean.topP1 = new Point(298, 276);
                        eyeBean.topP2 = new Point(440, 216);
                        eyeBean.topP3 = new Point(604, 266);
                        eyeBean.resTop = "makeup/eye_line_right.png";
                        EyeDraw.drawLash(context, canvas, eyeBean, getRightEyePointXing(faceLandmarks), 100, false);
                        break;
                    case EYE_SHADOW://眼影
                        eyeBean = new EyeAngleAndScaleCalc.Bean();
                        eyeBean.topP1 = new Point(74, 160);
                        eyeBean.topP2 = new Point(155, 102);
                        eyeBean.topP3 = new Point(229, 160);
                        // Eye shadow is the only case that also sets rect, and its drawShadow call
                        // takes both the outline path and the point list.
                        eyeBean.rect = new Rect(74, 102, 229, 184);
                        eyeBean.resTop = "makeup/eye_shadow.png";
                        EyeDraw.drawShadow(context, canvas, eyeBean, getLeftEyePathXing(faceLandmarks),
                                getLeftEyePointXing(faceLandmarks), 150);

                        eyeBean = new EyeAngleAndScaleCalc.Bean();
                        eyeBean.topP1 = new Point(74, 160);
                        eyeBean.topP2 = new Point(155, 102);
                        eyeBean.topP3 = new Point(229, 160);
                        eyeBean.rect = new Rect(74, 102, 229, 184);
                        eyeBean.resTop = "makeup/eye_shadow_right.png";
                        EyeDraw.drawShadow(context, canvas, eyeBean, getRightEyePathXing(faceLandmarks),
                                getRightEyePointXing(faceLandmarks), 150);
                        break;
                }
            }
        } catch (Exception ex) {
            // Any exception ends the loop; regions drawn before it stay on img, and later ones are
            // skipped.
            ex.printStackTrace();
        }
    }

    // 获取全部彩妆
    public List<Region> getMakeupListCaiZhuang() {
        // Returns the live list, so callers share it and can change makeupList.
        return makeupList;
    }
    /**
     * ************************************** 彩妆代码 end ******************************************
     */

    private void gotoPreview() {

        // Exactly one of the two views is visible at a time.
        showPreview.setVisibility(isShowCompare ? View.VISIBLE : View.GONE);
        MakeupsBeautyView.setVisibility(isShowCompare ? View.GONE : View.VISIBLE);

        // The bitmaps are rebound each time the panel opens, so it shows the current working
        // image, which recoverNowXING may have replaced.
        if (isShowCompare) {
            if (thisGlobalBitmapOriginal != null) {
                img.setImageBitmap(thisGlobalBitmapOriginal);
            }
            if (tmpBitmapXing != null) {
                imgResult.setImageBitmap(tmpBitmapXing);
            }
        }
    }

    /**
     * The View argument is not read. Paints the untouched copy over the shared bitmap, restoring
     * it to its state when load ran, then makes the shared bitmap the working image.
     */
    public void recoverNowXING(View view) {
        // With no photo there is nothing to recover.
        if (CommonShareBitmap.originBitmap == null) return;
        // 实际进行彩妆处理的图像
        Bitmap bitmap = CommonShareBitmap.originBitmap;
        // 创建画布
        Canvas canvas = new Canvas(bitmap);
        // From here on the working image is the shared bitmap itself, so a later apply draws it
        // onto itself and onDestroy skips recycling it.
        canvas.drawBitmap(thisGlobalBitmapOriginal, 0, 0, null);
        // 将当前图像绑定到imageview上
        tmpBitmapXing = bitmap;
        MakeupsBeautyView.setImageBitmap(tmpBitmapXing);
        imgResult.setImageBitmap(tmpBitmapXing);
        // 同时吐司
        Toast.makeText(this, "已恢复~", Toast.LENGTH_SHORT).show();
    }

    /**
     * The View argument is not read. Copies the working image into the shared bitmap in place, so
     * any holder of CommonShareBitmap.originBitmap sees the makeup, then closes.
     */
    public void applyNowXING(View view) {
        // With no photo there is nothing to apply: the editor only closes.
        if (CommonShareBitmap.originBitmap == null) {
            finish();
            return;
        }
        Bitmap bitmap = CommonShareBitmap.originBitmap;
        Canvas canvas = new Canvas(bitmap);
        // Drawn at 0,0 without scaling; the working image was copied from this same bitmap, so
        // their sizes match.
        canvas.drawBitmap(tmpBitmapXing, 0, 0, null);

        // 关闭当前窗口
        this.finish();
    }

    private void savePicXING2(Bitmap bitmap) {
        // A null bitmap means load returned early; a toast is shown and nothing is written.
        if (bitmap == null) {
            Toast.makeText(this, "请用手滑动脸颊部位进行瘦脸, 再来保存吧", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Named after the current time in milliseconds, so two saves in the same millisecond
            // map to the same file.
            String fileStr = System.currentTimeMillis() + ".jpg";
            File file = new File(FileUtil.getSaveDirPath(), fileStr);
            // createNewFile only reserves the name; savePhotoAlbum overwrites the file through
            // FileOutputStream.
            if (!file.exists()) {
                file.createNewFile();
            }
            savePhotoAlbum(bitmap, file);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
    // 保存图片到相册(适配 android 10 及以上)
    private void savePhotoAlbum(Bitmap bitmap, File file) {
        // The null check is repeated because this method is private but does not depend on its
        // caller's check.
        if (bitmap == null) {
            return;
        }
        // try-with-resources closes bos, flushing the buffer, before the file is read again below.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // Quality 100 is the top of compress's 0..100 range. compress reports a failed write by
            // returning false; the file is complete once bos is closed.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) throw new IOException("JPEG not written");
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // 其次把文件插入到系统图库
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // android 10 及以上
            ContentValues contentValues = new ContentValues();
            // From Android 10 on, the file's bytes are copied into a new MediaStore row under
            // DCIM; older versions instead ask the media scanner to index the file where it lies.
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

            ContentResolver cr = getContentResolver();
            // insert returns null when no row can be created; the method then returns without any
            // toast.
            Uri insertUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (insertUri == null) {
                return;
            }
            try (OutputStream os = cr.openOutputStream(insertUri);
                 FileInputStream is = new FileInputStream(file)) {
                // android.os.FileUtils.copy exists only from API 29, which the version check above
                // guarantees; it streams every byte of the local file into the row.
                FileUtils.copy(is, os);
            } catch (IOException e) {
                e.printStackTrace();
                // An empty or partial row is no photo: it is taken out again.
                cr.delete(insertUri, null, null);
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // The scan runs asynchronously; its callback only logs the path and uri, and the
            // success toast below does not wait for it.
            MediaScannerConnection.scanFile(
                    this.getApplicationContext(),
                    new String[]{file.getAbsolutePath()},
                    new String[]{"image/jpeg"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    }
            );
        }
        // 在主线程中吐司
        MakeupsBeauty.this.runOnUiThread(new Runnable() {
            // runOnUiThread runs this at once when called on the main thread, as it is from the
            // save button; otherwise it posts it to the main thread.
            public void run() {
                Toast.makeText(MakeupsBeauty.this, "已保存到相册 ^_^", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
