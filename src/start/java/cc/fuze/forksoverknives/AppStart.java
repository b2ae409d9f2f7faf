/*
 * Under Robolectric, starts the recipes server and builds the launcher activity. It then loops:
 * let pending work finish, save a picture, and move on. The next screen is either the activity the
 * current one started, or the same activity after a click on the onboarding arrow. The loop ends
 * when a screen starts nothing, and the shot counter numbers the files and bounds the onboarding
 * clicks.
 */
package cc.fuze.forksoverknives;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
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
import java.io.IOException;
import java.lang.reflect.Field;

import recipesserver.RecipesServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start. Robolectric is this app's host here, so this class does the host's part: it starts the
 * recipes server stand-in (unless one already runs), launches the manifest's launcher activity,
 * lets the app run its first screens (splash, the onboarding pages on a first run, Home) and writes
 * a picture of each screen it reaches to target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Relative to the working directory the run starts from.
     */
    private final File screens = new File("target/screens");
    /**
     * Counts pictures. It also stops the onboarding clicks once 10 pictures exist.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        try {
            // Serves on port 80 from the stubs favorites file and the assets database. An
            // IOException is taken to mean a server is already running, and the run continues.
            RecipesServer.start(80, new File("stubs/favorites.txt"), new File("target/assets/db.sqlite"));
        } catch (IOException alreadyRunning) {
            System.out.println("recipes server: " + alreadyRunning.getMessage());
        }
        screens.mkdirs();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class named in the manifest, resolved by reflection.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        while (activity != null) {
            settle();
            picture(activity);
            // Consumes the next started intent, so each intent is followed only once.
            Intent started = shadowOf(activity).getNextStartedActivity();
            ViewPager onboarding = (ViewPager) activity.findViewById(R.id.onboarding_pager);
            // Stays on the same activity while it started nothing and shows an onboarding pager
            // with an adapter.
            if (started == null && onboarding != null && onboarding.getAdapter() != null && shot < 10) {
                // onboarding on a first run: a person pages through it with the arrow; on the last page it is "done"
                activity.findViewById(R.id.onboarding_right_arrow).performClick();
                continue;
            }
            // No new screen and no onboarding means the run is over.
            if (started == null) break;
            // The previous activity is left as it is and is not finished.
            activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
        }
    }

    /** Runs the main looper for two seconds while background work (database, images) finishes. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            // The real sleep lets background threads progress, while idleFor advances the main
            // looper's clock by 100 ms and runs the tasks that come due. The total is two seconds
            // of each.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** Gives the frame the current time, as the platform's renderer does before it draws. */
    private void setFrameTime(View root) throws Exception {
        // Reaches hidden View fields by reflection. The root must be attached, or the info is null
        // and the next lookup throws.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
    }

    private void picture(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out at the window's current size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // a frame starts pending view animations (the splash fading away); one a second later shows their end
        for (int frame = 0; frame < 2; frame++) {
            // Each frame advances the looper clock by one second before it draws.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            setFrameTime(root);
            root.draw(new Canvas(bitmap));
        }
        // Example: the third picture, taken of HomeActivity, is saved as 03-HomeActivity.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        // try-with-resources closes the file even when compress fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
