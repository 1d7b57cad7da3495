package com.norvara.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: runs the app in Robolectric, its host. It launches the manifest's launcher activity,
 * follows each activity that is started and finished, and writes each screen it reaches to
 * target/screens as a PNG, printing the activity on screen and the latest toast.
 * -Dphoto=PATH answers the main page's photo picker with that file (the system's part);
 * -Dtaps=id1,id2 taps those views in turn on the activity then on screen (the user's hands).
 * Run: mvn -q test -Dtest=Start -Dphoto=face.jpg -Dtaps=btn_pick,btn_makeup,compare
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int screens;

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        save("launch");
        if (follow()) save("then");
        for (String name : System.getProperty("taps", "").split(",")) {
            if (name.isEmpty()) continue;
            Activity activity = top();
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            if (view == null) {
                System.out.println("no view " + name + " on " + activity.getClass().getSimpleName());
                continue;
            }
            view.performClick();
            follow();
            save("tap " + name);
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.peek().pause();
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Carries out what the last step asked of the system; true when another activity is on screen. */
    private boolean follow() throws Exception {
        Activity first = top();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = top();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                String photo = System.getProperty("photo", "");
                if (photo.isEmpty()) {
                    shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
                } else {
                    shadowOf(activity).receiveResult(next, Activity.RESULT_OK,
                            new Intent().setData(Uri.fromFile(new File(photo).getAbsoluteFile())));
                }
            } else if (next != null) {
                ActivityController<? extends Activity> previous = stack.peek();
                start(next);
                if (previous.get().isFinishing()) {
                    stack.remove(previous);
                    previous.stop().destroy();
                } else {
                    previous.stop();
                }
            } else if (activity.isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
            } else {
                return top() != first;
            }
        }
    }

    /** Prints the activity on screen and the latest toast, and writes the screen to a PNG. */
    private void save(String step) throws Exception {
        Activity activity = top();
        String name = activity.getClass().getSimpleName();
        System.out.println(step + ": screen " + name + ", toast " + ShadowToast.getTextOfLatestToast());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++screens, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }
}
