/*
 * Base class for the Robolectric UI tests. Each test runs on a simulated 360 by 640 dp xhdpi
 * screen, and the @Before hook resets the app's static and on-disk state before any activity
 * starts. Subclasses drive screens through the static helpers. start and follow create activities
 * through their lifecycle. settle lets the main looper and background threads catch up. row, texts
 * and layout force list layout so that rows exist to be read. Results appear only once the looper
 * is idled, so callers call settle after any action that posts work.
 */
package cc.fuze.forksoverknives;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.util.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup: every test starts from a fresh install (bundled database, no preferences, no singletons). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    @Before
    public void freshInstall() throws Exception {
        // Order matters here: the open database is closed before its file is deleted below.
        RecipeDatabase.forceClose();
        // File.delete returns false when the file is absent, as it may be on the first test. The
        // result is ignored, so a missing file is not an error.
        new File("/data/data/cc.fuze.forksoverknives/databases/db.sqlite").delete();
        // DataManager keeps its state in static fields. Resetting "initialized" and swapping in a
        // new instance, built by reflection through its no-argument constructor, clears whatever
        // an earlier test in the same JVM left there.
        setStatic(DataManager.class, "initialized", false);
        Constructor<DataManager> c = DataManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        setStatic(DataManager.class, "dataManager", c.newInstance());
        // This static flag is reset along with the rest, so that one test's value never reaches
        // the next.
        MenuActivity.setQuitApp(false);
    }

    /**
     * Passing null as the target of Field.set is what selects a static field. A misspelt name
     * makes getDeclaredField throw NoSuchFieldException, which fails the setup.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible, so the
        // returned activity is already on screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** Starts the activity that {@code from} started last, which must be of class {@code cls}. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns. Each started activity can
        // therefore be followed only once, and a second call sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        // Only the class name is compared. The extras travel on to the new activity unchecked.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T activity = start(cls, next);
        settle();
        return activity;
    }

    /** Opens Home on the drawer page {@code menu}, as the drawer and the recipe badge do. */
    static HomeActivity home(int menu) {
        // The "menu" extra picks the drawer page. For example, home(3) opens the Favourites page,
        // as drawer entry 3 does.
        HomeActivity home = start(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("menu", menu));
        settle();
        return home;
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the activity's layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays a list out on a tall screen, so that all its rows exist. */
    static void layout(ViewGroup list) {
        // 720 pixels is the configured 360 dp width at xhdpi's density of 2. The 8000-pixel height
        // leaves room for every row, so none is left unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
    }

    static View row(RecyclerView list, int position) {
        // Scrolling first gets a distant position bound. measure(0, 0) passes UNSPECIFIED specs,
        // and 720 by 1280 is the 360 by 640 dp screen in pixels. If the row is not laid out, the
        // holder lookup returns null and the call fails.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of view {@code id} in each row that has one. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Positions are read one at a time through row, so a list longer than one 1280-pixel
        // screen is still read whole.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = (TextView) row(list, i).findViewById(id);
            // Rows without the view are skipped, so an index in the result need not match an
            // adapter position.
            if (text != null)
                texts.add(text.getText().toString());
        }
        return texts;
    }

    static List<String> sorted(List<String> list) {
        // The sort works on a copy, so the caller's list keeps its display order.
        List<String> sorted = new ArrayList<>(list);
        Collections.sort(sorted);
        return sorted;
    }

    /** Lets posted work and background threads (database, downloads) finish. */
    static void settle() {
        // Five rounds, each sleeping 40 ms of real time so background threads can post their
        // results, then moving the main looper 600 ms of simulated time forward. That makes 200 ms
        // real and 3 s simulated in all. Work that needs more hand-offs than that is not finished
        // when settle returns.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // Rethrowing unchecked keeps settle free of a throws clause, so any test can call
                // it.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }
}
