package com.brarano.daiyustage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part and no more. Starts the API stand-in, lets Robolectric create
 * MyApplication and launch the manifest's launcher activity, lets its timers run, follows the
 * activities it starts and saves a PNG of each screen under target/screens/.
 * Run: mvn -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
    static {
        StandIns.start();
    }

    @Test
    public void run() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        int n = 0;
        while (intent != null && n < 5) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
            String name = ++n + "-" + cls.getSimpleName();
            // lets the screen's timers and the stand-in's answers run, saving the screen on the way
            for (int second = 0; second <= 14 && !activity.isFinishing(); second++) {
                if (second == 4) {
                    save(activity, new File(dir, name + ".png"));
                }
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(100);
            }
            if (!activity.isFinishing()) {
                save(activity, new File(dir, name + ".png"));
            }
            intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("screen " + name + (intent == null ? "" : " -> " + intent.getComponent().getShortClassName()));
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
