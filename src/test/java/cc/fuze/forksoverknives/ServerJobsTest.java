/*
 * Exercises the app's jobs that talk to the recipes server against a local HttpServer from
 * RecipesServer on port 80: the database update started by a pull-to-refresh, the community
 * favourites tab, and category covers. serve() writes the favourite marks to a temporary file and
 * starts the server on that file and a database file, and stopServer() shuts it down after every
 * test. restartApp() resets the database and the DataManager singleton through reflection so a
 * second pass behaves like a new process over the same files. Each test calls serve() before the
 * step that must reach the server, or, to make a load fail first, only after it.
 */
package cc.fuze.forksoverknives;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Spinner;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.fragment.FavoriteFragment;
import cc.fuze.forksoverknives.util.DataManager;
import cc.fuze.forksoverknives.util.Utils;
import recipesserver.RecipesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jobs that talk to the recipes server: database update, community favourites, covers. */
public class ServerJobsTest extends AppTest {
    /**
     * This field stays null whenever no server is running, which is why stopServer() checks it and
     * why the offline run sets it back to null.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // The delay of 0 makes the server stop at once, so the port is free for the next test.
        if (server != null) server.stop(0);
    }

    /** Starts the stand-in on port 80 with these favourite marks ("id,date" lines) and this database file. */
    private void serve(File database, String... marks) throws Exception {
        // Files.write puts each mark on its own line, one "id,date" pair per line.
        File favorites = File.createTempFile("favorites", ".txt");
        favorites.deleteOnExit();
        Files.write(favorites.toPath(), Arrays.asList(marks));
        server = RecipesServer.start(80, favorites, database);
    }

    private static File bundledDatabase() {
        // The path is relative to the working directory the tests run in.
        return new File("target/assets/db.sqlite");
    }

    /** A new process on the same install: the app's singletons start over, its files and preferences stay. */
    private static void restartApp() throws Exception {
        // Closing the database and replacing the DataManager singleton with a fresh instance from
        // its private constructor drops all in-memory state, while files and preferences stay on
        // disk.
        RecipeDatabase.forceClose();
        setStatic(DataManager.class, "initialized", false);
        Constructor<DataManager> c = DataManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        setStatic(DataManager.class, "dataManager", c.newInstance());
    }

    /** Pulls the category list as a user does: the spinner shows and the layout calls its refresh listener. */
    private static SwipyRefreshLayout pull(HomeActivity home) throws Exception {
        SwipyRefreshLayout layout = (SwipyRefreshLayout) home.findViewById(R.id.swipy_refresh_layout);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // private listener field is read by reflection and called directly, the same way a pull
        // from the top would call it.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(SwipyRefreshLayoutDirection.TOP);
        // The loop runs settle() at most 20 times and stops as soon as the spinner is off; the
        // caller's assertFalse then shows whether the job ever finished.
        for (int i = 0; i < 20 && layout.isRefreshing(); i++) settle();
        return layout;
    }

    /** The server holds a newer database with a category the bundled one lacks; pulling installs it. */
    @Test
    public void pullInstallsNewerDatabase() throws Exception {
        File newer = File.createTempFile("newer", ".sqlite");
        newer.deleteOnExit();
        // The change goes into a copy, so the bundled database other tests read stays untouched.
        Files.copy(bundledDatabase().toPath(), newer.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(newer.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // "order" is quoted because ORDER is an SQL keyword; cover_data holds JSON with small,
        // medium and large URLs, and the new recipe 15 points to category 7.
        db.execSQL("INSERT INTO category (id, name, cover_data, \"order\") VALUES (?, ?, ?, ?)",
                new Object[]{7, "Green Smoothies", "{\"small\": \"http://recipes-server.example/img/cat_smoothie_s.jpg\", "
                        + "\"medium\": \"http://recipes-server.example/img/cat_smoothie_m.jpg\", "
                        + "\"large\": \"http://recipes-server.example/img/cat_smoothie_l.jpg\"}", 7});
        db.execSQL("INSERT INTO recipe (id, category_id, chef_id, title, date_created) VALUES (?, ?, ?, ?, ?)",
                new Object[]{15, 7, 1, "Spinach Smoothie", "2015-01-01"});
        // The copy's user_version is raised to 2, which is what makes it the newer database in
        // this test.
        db.setVersion(2);
        db.close();
        serve(newer);

        HomeActivity home = home(1);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.pull_to_refresh_list_view);
        assertFalse(texts(list, R.id.category_title).contains("Green Smoothies"));
        SwipyRefreshLayout layout = pull(home);
        assertFalse(layout.isRefreshing());
        // The new category appears at its order value 7, after the six bundled ones and before the
        // contributors entry.
        assertEquals(Arrays.asList("Hearty Breakfasts", "Soups & Stews", "Pasta Dishes", "Fresh Salads",
                "Veggie Burgers", "Baked Desserts", "Green Smoothies", home.getString(R.string.contributors_title)),
                texts(list, R.id.category_title));
    }

    /** With no server, a pull still stops its spinner and the list stays as it was. */
    @Test
    public void pullWithoutServerStopsSpinner() throws Exception {
        HomeActivity home = home(1);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.pull_to_refresh_list_view);
        List<String> before = texts(list, R.id.category_title);
        SwipyRefreshLayout layout = pull(home);
        assertFalse(layout.isRefreshing());
        assertEquals(before, texts(list, R.id.category_title));
        // There are seven rows: the six bundled categories plus the contributors entry.
        assertEquals(7, before.size());
    }

    /**
     * The Favourites page's second tab lists the server's all-time and last-week favourites
     * through its spinner, and still lists them after a restart without the server.
     */
    @Test
    public void communityFavouritesShowAndStayOffline() throws Exception {
        LocalDate today = LocalDate.now();
        // Recipe 3 has three marks, all older than a week; recipe 8 has two marks in the last
        // three days and recipe 1 has one today. All-time ranking by mark count is therefore 3, 8,
        // 1, and last week's ranking is 8, 1.
        serve(bundledDatabase(), "3,2015-05-10", "3,2016-11-20", "3,2020-02-14",
                "8," + today.minusDays(1), "8," + today.minusDays(3), "1," + today);
        List<String> all = Arrays.asList("Red Lentil Stew", "Crunchy Kale Salad with Walnuts", "Spiced Oat Porridge");
        List<String> week = Arrays.asList("Crunchy Kale Salad with Walnuts", "Spiced Oat Porridge");

        // Run 0 reads from the server; run 1 stops the server and restarts the app, so the same
        // lists must come from data stored during run 0.
        for (int run = 0; run < 2; run++) {
            if (run == 1) {
                server.stop(0);
                server = null;
                restartApp();
            }
            HomeActivity home = home(3);
            Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
            assertTrue(page instanceof FavoriteFragment);
            ((ViewGroup) page.getView().findViewById(R.id.sliding_tabs)).getChildAt(1).performClick();
            settle();
            RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.favorites_list);
            Spinner spinner = (Spinner) page.getView().findViewById(R.id.favorites_spinner);
            // the download may end after the page is shown: the open page must then show it
            for (int i = 0; i < 40 && texts(list, R.id.title_recipe).isEmpty(); i++) settle();
            assertEquals("run " + run, all, texts(list, R.id.title_recipe));
            // Spinner position 1 selects the last-week list and position 0 the all-time list, as
            // the expected lists show.
            spinner.setSelection(1);
            settle();
            assertEquals("run " + run, week, texts(list, R.id.title_recipe));
            spinner.setSelection(0);
            settle();
            assertEquals("run " + run, all, texts(list, R.id.title_recipe));
        }
    }

    /** Home's category covers load from their URLs on the server and show the server's picture. */
    @Test
    public void homeCoversLoadFromServer() throws Exception {
        serve(bundledDatabase());
        // The expected colour is the top-left pixel of the server's picture, and it is compared
        // with the centre of the shown bitmap, so the check assumes the picture has the same
        // colour at both points.
        int expected = ImageIO.read(new URL("http://recipes-server.example/img/cat_pasta_m.jpg")).getRGB(0, 0);

        HomeActivity home = home(1);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.pull_to_refresh_list_view);
        // Row 2 is the third category, "Pasta Dishes".
        View pasta = row(list, 2);
        assertEquals("Pasta Dishes", ((TextView) pasta.findViewById(R.id.category_title)).getText().toString());
        ImageView cover = (ImageView) pasta.findViewById(R.id.category_cover);
        Bitmap shown = null;
        // Until the loader delivers a bitmap, the cover may hold some other drawable or none, so
        // the loop only accepts a BitmapDrawable.
        for (int i = 0; i < 20 && shown == null; i++) {
            settle();
            Drawable drawable = cover.getDrawable();
            if (drawable instanceof BitmapDrawable) shown = ((BitmapDrawable) drawable).getBitmap();
        }
        assertTrue("no cover arrived", shown != null);
        assertShows(expected, shown);
    }

    private static void assertShows(int expected, Bitmap shown) {
        // The centre pixel is read so that borders or scaling at the edges do not affect the
        // check.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // the loader decodes to RGB_565, which keeps 5-6 bits a channel
        assertEquals(Color.red(expected), Color.red(pixel), 8);
        assertEquals(Color.green(expected), Color.green(pixel), 4);
        assertEquals(Color.blue(expected), Color.blue(pixel), 8);
    }

    /** A cover that failed while the server was down is not retried into its row once the row shows another category. */
    @Test
    public void failedCoverIsNotRetriedIntoRecycledRow() throws Exception {
        // Emptying both caches forces the cover to come over the network, which fails because no
        // server is running yet.
        Utils.imageLoader(RuntimeEnvironment.getApplication()).clearMemoryCache();
        Utils.imageLoader(RuntimeEnvironment.getApplication()).clearDiskCache();
        HomeActivity home = home(1);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.pull_to_refresh_list_view);
        // The row is bound to "Pasta Dishes" while the server is down, so that cover load fails.
        View row = row(list, 2);
        settle();
        serve(bundledDatabase());
        int expected = ImageIO.read(new URL("http://recipes-server.example/img/cat_salad_m.jpg")).getRGB(0, 0);
        // Binding the same holder to position 3 acts like recycling: the row now shows "Fresh
        // Salads" and must get the salad cover, not a retried pasta cover.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(row), 3);
        assertEquals("Fresh Salads", ((TextView) row.findViewById(R.id.category_title)).getText().toString());
        // The test runs a fixed eight rounds of settle() so that a late retry of the failed load
        // would have time to land in the row.
        for (int i = 0; i < 8; i++) settle();
        Drawable drawable = ((ImageView) row.findViewById(R.id.category_cover)).getDrawable();
        assertTrue("no cover shown", drawable instanceof BitmapDrawable);
        assertShows(expected, ((BitmapDrawable) drawable).getBitmap());
    }
}
