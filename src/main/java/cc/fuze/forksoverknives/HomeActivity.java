/*
 * Shows one of five pages as a fragment in home_content. The page comes from the "menu" extra in
 * onCreate and onNewIntent, or from a drawer choice, and showPage writes it back into the intent.
 * It shares the static menuPressed flag with MenuActivity: onNewIntent sets it, while onPause and
 * the creation of other screens clear it. Back either returns to a remembered recipe or sets
 * quitApp to unwind the stack. A pull to refresh fetches a version number on a worker thread, may
 * replace the database, and then hands the result back to the UI thread.
 */
package cc.fuze.forksoverknives;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import cc.fuze.forksoverknives.adapter.CategoryListAdapter;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.fragment.AboutDietFragment;
import cc.fuze.forksoverknives.fragment.CategoryListFragment;
import cc.fuze.forksoverknives.fragment.FavoriteFragment;
import cc.fuze.forksoverknives.fragment.ShoppingListFragment;
import cc.fuze.forksoverknives.fragment.SuccessFragment;
import cc.fuze.forksoverknives.util.TOHttpClient;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Hosts the five drawer pages (1 categories, 2 shopping list, 3 favorites, 4 success stories,
 * 5 about the diet), chosen by the int extra "menu" (1 when absent).
 */
public class HomeActivity extends MenuActivity {
    /**
     * Base to which the "version" and "database" requests append their path.
     */
    private static final String SERVER = "http://recipes-server.example/recipe/";
    private static final String TAG = "HomeActivity";
    /**
     * True while a drawer choice made on a screen above Home is being shown: the screens in
     * between close themselves on resume. Cleared when a new screen opens.
     */
    static boolean menuPressed;

    public static boolean wasMenuPressed() {
        // The flag is static, so it is shared by every activity instance in the process.
        return menuPressed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // A missing or unknown extra ends up on page 1 through the default branch of showPage.
        showPage(getIntent().getIntExtra("menu", 1));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent that carries "menu" changes the page. Any other new intent keeps the page
        // shown.
        if (intent.hasExtra("menu")) {
            menuPressed = true;
            showPage(intent.getIntExtra("menu", 1));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Home is being covered by a new screen.
        if (!isFinishing())
            menuPressed = false;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Position 0 (the logo) and 6 (search) go to the base class, which also closes the drawer.
        if (position >= 1 && position <= 5) {
            closeMenu();
            // Clearing the remembered recipe makes back after a drawer choice quit instead of
            // reopening a recipe.
            getDataManager().setLastRecipe(0);
            showPage(position);
        } else {
            super.onNavigationDrawerItemSelected(position);
        }
    }

    private void showPage(int position) {
        Fragment page;
        switch (position) {
            case 2:
                page = new ShoppingListFragment();
                break;
            case 3:
                page = new FavoriteFragment();
                break;
            case 4:
                page = new SuccessFragment();
                break;
            case 5:
                page = new AboutDietFragment();
                break;
            default:
                // Unknown positions become 1, so the stored extra and the highlighted entry match
                // the categories page actually shown.
                position = 1;
                page = new CategoryListFragment();
                break;
        }
        // Kept in the intent so a recreated Home shows the same page.
        getIntent().putExtra("menu", position);
        setMenuEntry(position);
        // replace drops the previous page. commit is applied asynchronously, not before this
        // method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_content, page).commit();
    }

    /**
     * android:onClick of a category_list_cell root, tagged with its CategoryHolder. The
     * contributors row has id 0.
     */
    public void categoryPressed(View view) {
        // The view's tag must be a CategoryListAdapter.CategoryHolder; any other tag fails the
        // cast.
        long id = ((CategoryListAdapter.CategoryHolder) view.getTag()).getId();
        Intent intent;
        if (id == 0) {
            intent = new Intent(this, ContributorsActivity.class);
        } else {
            intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("category_id", id);
        }
        startActivity(intent);
        // Called right after startActivity, so it applies to this transition.
        overridePendingTransition(R.anim.slide_left_entering, R.anim.shrink_and_fade_out);
    }

    @Override
    public void onBackPressed() {
        // Read before the branches because the recipe branch clears it.
        long lastRecipe = getDataManager().getLastRecipe();
        if (isMenuOpen()) {
            closeMenu();
        } else if (lastRecipe != 0) {
            // The shopping list was opened from a recipe's badge: back returns to that recipe.
            getDataManager().setLastRecipe(0);
            Intent intent = new Intent(this, RecipeActivity.class);
            intent.putExtra("recipe_id", lastRecipe);
            intent.putExtra("on_ingredients", true);
            startActivity(intent);
        } else {
            // Every MenuActivity below Home finishes when it resumes, so the task empties screen
            // by screen.
            setQuitApp(true);
            finish();
        }
    }

    /**
     * Pull to refresh: downloads the server's recipe database when it is newer than the one held
     * (prefs "database", key "version"; the bundled file is version 1).
     */
    public void checkVersion(final SwipyRefreshLayout layout) {
        final Context context = getApplicationContext();
        // The requests run on a separate thread because Android does not allow network calls on
        // the main thread.
        new Thread() {
            @Override
            public void run() {
                boolean updated = false;
                TOHttpClient client = null;
                try {
                    client = new TOHttpClient();
                    HttpResponse response = client.execute(new HttpGet(SERVER + "version"));
                    // Example: a body of "7\n" trims to 7. A non-numeric body throws
                    // NumberFormatException, which the catch logs, and nothing is updated.
                    int version = Integer.parseInt(EntityUtils.toString(response.getEntity()).trim());
                    SharedPreferences prefs = context.getSharedPreferences("database", Context.MODE_PRIVATE);
                    // An equal or lower server version skips the download. With no stored value,
                    // any version above 1 counts as newer.
                    if (version > prefs.getInt("version", 1)) {
                        response = client.execute(new HttpGet(SERVER + "database"));
                        RecipeDatabase.replaceDatabase(context, response.getEntity().getContent());
                        // The version is saved only after replaceDatabase returns, so a failed
                        // download keeps the old number and the next refresh tries again.
                        prefs.edit().putInt("version", version).commit();
                        updated = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "database update failed", e);
                } finally {
                    // In finally, so the spinner stops on every outcome, failures included.
                    endRefresh(layout, updated);
                    // client is still null if its constructor threw.
                    if (client != null)
                        client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    private void endRefresh(final SwipyRefreshLayout layout, final boolean updated) {
        // Fragment and view work must happen on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment page = getSupportFragmentManager().findFragmentById(R.id.home_content);
                // The categories page is refreshed only after an actual update, and only while its
                // view exists.
                if (updated && page instanceof CategoryListFragment && page.getView() != null)
                    ((CategoryListFragment) page).update();
                layout.setRefreshing(false);
            }
        });
    }
}
