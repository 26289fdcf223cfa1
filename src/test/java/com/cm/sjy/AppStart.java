package com.cm.sjy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start on its host, Robolectric: creates the application of the manifest, starts the
 * launcher activity (or the activity that takes the given intent), runs the main looper as a phone
 * would, follows each activity the app starts and writes a PNG of each screen to target/screens/.
 * Run through ./start (see README); not a test of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final File screens = new File("target/screens");
    private int shot;
    private final List<Activity> shown = new ArrayList<>();

    @Test
    public void start() throws Exception {
        run(launchIntent(), System.getProperty("start.press", ""));
    }

    /** Starts the app with the intent, then presses each view id of the comma list in turn. */
    public List<Activity> run(Intent intent, String presses) throws Exception {
        System.out.println("start: cloud at " + System.getProperty("sjy.server.url") + ", device at " + System.getProperty("sjy.device.url"));
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
            com.cm.sjy.utils.LogUtils.DEBUG = true;
        }
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name);
        open(intent);
        for (String press : presses.split(",")) {
            if (press.trim().isEmpty()) continue;
            View view = find(press.trim());
            if (view == null) {
                System.out.println("start: no view with id " + press + " on the screen");
                break;
            }
            System.out.println("start: press " + press);
            view.performClick();
            settle();
        }
        return shown;
    }

    public static Intent launchIntent() {
        String action = System.getProperty("start.action", Intent.ACTION_MAIN);
        Intent intent = new Intent(action);
        if (Intent.ACTION_MAIN.equals(action)) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String data = System.getProperty("start.data", "");
        String type = System.getProperty("start.type", "");
        if (!data.isEmpty() && !type.isEmpty()) intent.setDataAndType(Uri.parse(data), type);
        else if (!data.isEmpty()) intent.setData(Uri.parse(data));
        else if (!type.isEmpty()) intent.setType(type);
        String stream = System.getProperty("start.stream", "");
        if (!stream.isEmpty()) intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(stream)));
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start: activity " + type.getName());
        shown.add(Robolectric.buildActivity(type, intent).setup().get());
        settle();
    }

    /** Runs the main looper for a while, as a phone would, following the activities it starts. */
    private void settle() throws Exception {
        for (int round = 0; round < 5; round++) {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
                Thread.sleep(20);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                for (Activity a : shown) {
                    Intent n = shadowOf(a).getNextStartedActivity();
                    if (n != null) { next = n; break; }
                }
            }
            if (next == null || next.getComponent() == null) break;
            screenshot();
            open(next);
            return;
        }
        screenshot();
    }

    private Activity current() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).isFinishing()) return shown.get(i);
        }
        return shown.get(shown.size() - 1);
    }

    private View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = dialog.getWindow().getDecorView().findViewById(id);
            if (v != null) return v;
        }
        return current().getWindow().getDecorView().findViewById(id);
    }

    private void screenshot() throws Exception {
        Activity activity = current();
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1520;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        boolean withDialog = dialog != null && dialog.isShowing();
        File file = new File(screens, String.format("%02d-%s%s.png", ++shot, activity.getClass().getSimpleName(),
                withDialog ? "-" + dialog.getClass().getSimpleName() : ""));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screen " + activity.getClass().getName()
                + (withDialog ? " + " + dialog.getClass().getSimpleName() : "") + " -> " + file);
    }
}
