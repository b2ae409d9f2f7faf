/*
 * Wraps each subclass layout in a DrawerLayout whose drawer is a ListView. The list has a logo
 * header and the menu_entries strings, and the entry numbered menuEntry is styled as current. A
 * drawer click closes the drawer and calls the overridable onNavigationDrawerItemSelected. By
 * default that opens search or sends Home the chosen "menu" position. The static quitApp flag, set
 * through setQuitApp and cleared in onCreate, makes every resumed screen finish, which unwinds the
 * whole stack.
 */
package cc.fuze.forksoverknives;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.fuze.forksoverknives.util.DataManager;
import cc.fuze.forksoverknives.util.Utils;

/**
 * Base for the screens with the navigation drawer. Drawer positions: 0 the logo header, 1 recipe
 * categories, 2 shopping list, 3 favorites, 4 success stories, 5 about the diet, 6 search.
 */
public abstract class MenuActivity extends ActionBarActivity {
    /**
     * Set when back on Home leaves the app: every menu screen below it finishes on resume.
     */
    private static boolean quitApp;
    /**
     * Null until setContentView runs, which is why the drawer methods check it.
     */
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ArrayAdapter<String> entries;
    /**
     * Drawer entry highlighted as the section of this screen (the "menu" extra), 0 for none.
     */
    private int menuEntry;

    public static void setQuitApp(boolean quit) {
        // Static, so it affects every MenuActivity in the process.
        quitApp = quit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newly opened screen means the app is in use, and ends the unwinding that a drawer
        // choice started.
        quitApp = false;
        // Only screens other than Home clear menuPressed. Creating Home leaves it as it was.
        if (!(this instanceof HomeActivity))
            HomeActivity.menuPressed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each screen finishes on resume and reveals the one below, which resumes and finishes in
        // turn. A newly created screen clears the flag and stops the chain.
        if (quitApp)
            finish();
    }

    /**
     * Wraps the layout in a DrawerLayout whose drawer is the menu list.
     */
    @Override
    public void setContentView(int layoutResID) {
        drawerLayout = new DrawerLayout(this);
        // Inflated with attachToRoot false so the root's layout params are built for DrawerLayout.
        // The content must be the first child of a DrawerLayout, before the drawer.
        drawerLayout.addView(getLayoutInflater().inflate(layoutResID, drawerLayout, false));

        drawerList = new ListView(this);
        drawerList.setBackgroundColor(getResources().getColor(R.color.white));
        ImageView logo = new ImageView(this);
        int padding = Utils.getPixels(this, 16);
        logo.setPadding(padding, padding, padding, padding);
        logo.setImageResource(R.drawable.ic_menu_logo);
        // The header takes position 0, so list positions equal drawer positions.
        drawerList.addHeaderView(logo);

        final int normal = getResources().getColor(R.color.text_black_56);
        final int selected = getResources().getColor(R.color.menu_item_selected);
        // Adapter row 0 is the first string of menu_entries, which is drawer position 1 because
        // the header comes before it.
        entries = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.menu_entries)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Example: with menuEntry 3, adapter row 2 is shown bold in the selected colour.
                // With menuEntry 0 no row matches.
                boolean current = position + 1 == menuEntry;
                row.setTextColor(current ? selected : normal);
                row.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
                return row;
            }
        };
        drawerList.setAdapter(entries);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes on any choice, also where a subclass handles the entry itself.
                closeMenu();
                // The click position counts the header, so the logo arrives as 0, which the base
                // handler ignores.
                onNavigationDrawerItemSelected(position);
            }
        });
        // Gravity START makes this list the drawer on the start edge.
        drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(Utils.getPixels(this, 280),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        // A missing extra gives 0, so no entry is highlighted.
        setMenuEntry(getIntent().getIntExtra("menu", 0));
        super.setContentView(drawerLayout);
    }

    /**
     * Highlights the drawer entry of the section shown.
     */
    protected void setMenuEntry(int position) {
        menuEntry = position;
        // Before setContentView there is no adapter. The value is still stored, but setContentView
        // then overwrites it from the intent extra.
        if (entries != null)
            entries.notifyDataSetChanged();
    }

    // The drawer opens and closes without animation, so its state is settled at once.
    public void openMenu() {
        if (drawerLayout != null)
            drawerLayout.openDrawer(drawerList, false);
    }

    public boolean isMenuOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerList);
    }

    public void closeMenu() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerList, false);
    }

    public void onNavigationDrawerItemSelected(int position) {
        closeMenu();
        // Search opens above the current screen. Positions above 0 start Home with "menu" set to
        // the position, and 0 or below does nothing.
        if (position == 6) {
            startActivity(new Intent(this, SearchActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (position > 0) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("menu", position);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (isMenuOpen())
            closeMenu();
        else
            super.onBackPressed();
    }

    /**
     * android:onClick of the recipe rows: the tag is the recipe id.
     */
    public void recipePressed(View view) {
        // The clicked row's parent must contain recipe_new_banner; otherwise the lookup returns
        // null and the next line throws.
        View banner = ((View) view.getParent()).findViewById(R.id.recipe_new_banner);
        if (banner.getVisibility() == View.VISIBLE) {
            banner.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_out));
            banner.setVisibility(View.GONE);
        }

        Intent i = new Intent(this, RecipeActivity.class);
        // The row's tag must be a Long.
        i.putExtra("recipe_id", ((Long) view.getTag()).longValue());
        startActivity(i);
    }

    public DataManager getDataManager() {
        // The DataManager is obtained on every call instead of being kept in a field.
        return DataManager.getInstance(this);
    }
}
