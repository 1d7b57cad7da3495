/*
 * The main page: one button opens the system picker for an image, and the picked image is decoded
 * into the shared CommonShareBitmap.originBitmap and shown. Three other buttons start the editors
 * with intents that carry no extras, so the photo reaches them only through that static field.
 * onResume shows the field again, so anything an editor left there appears when the page returns.
 */
package com.norvara.mm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.norvara.makeup.MagnifyActivity;
import com.norvara.makeup.MakeupsBeauty;
import com.norvara.makeup.SmallFaceActivity;
import com.norvara.makeup.utils.CommonShareBitmap;

import java.io.IOException;
import java.io.InputStream;

/*
@description 主页面: 选择照片, 打开美妆 / 大眼 / 瘦脸
*/
public class SplashSpotActivity extends Activity {
    /**
     * Matches the picker's answer in onActivityResult; results for other request codes are
     * ignored.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_spot);
        photo = findViewById(R.id.photo);

        findViewById(R.id.btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        });
        open(R.id.btn_makeup, MakeupsBeauty.class);
        open(R.id.btn_magnify, MagnifyActivity.class);
        open(R.id.btn_small_face, SmallFaceActivity.class);
    }

    /**
     * Wires one button to start the given editor; the parameter is final so the listener can
     * capture it.
     */
    private void open(int buttonId, final Class<? extends Activity> editor) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashSpotActivity.this, editor));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or a result with no URI leaves the shared photo as it
        // was.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The editors draw into the shared photo with a Canvas, so it is decoded mutable.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // On IOException the field keeps its previous photo; if the data cannot be decoded,
        // decodeStream returns null and the field becomes null.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            CommonShareBitmap.originBitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Log.e("SplashSpotActivity", "cannot read " + data.getData(), e);
        }
        // Shows whatever the field now holds, which can be null after a failed decode.
        photo.setImageBitmap(CommonShareBitmap.originBitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows what an editor applied to the shared photo.
        photo.setImageBitmap(CommonShareBitmap.originBitmap);
    }
}
