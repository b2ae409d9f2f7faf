/*
 * Base for detail screens whose toolbar sits over a cover image and starts out transparent.
 * setContentView finds the toolbar and sets its menu button. When the layout has a
 * NotifyingScrollView, it also attaches a listener whose scroll offset moves the cover for
 * parallax, switches the navigation icon and fades in the toolbar title and background. Subclasses
 * supply the cover view and the header height, and must call setContentView before setTitle, which
 * needs the toolbar.
 */
package cc.fuze.forksoverknives;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrilmottier.android.NotifyingScrollView;

import java.lang.reflect.Field;

public abstract class TransparentActionBarActivity extends MenuActivity {
    /**
     * True while the scroll offset is below the header height; setTitle and setContentView both
     * read it.
     */
    private boolean isActionBarTransparent = true;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        if (isMenuOpen()) {
            closeMenu();
        } else {
            super.onBackPressed();
            // The slide-out animation plays unless the starting intent set no_animation to true.
            if (!getIntent().getBooleanExtra("no_animation", false))
                overridePendingTransition(0, R.anim.slide_right_leaving);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (HomeActivity.wasMenuPressed()) {
            onBackPressed();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        getDataManager().setLastRecipe(0);
        // Any selection clears the last recipe. Positions 0 and 6 go to MenuActivity's handling;
        // all others open HomeActivity with the position in the menu extra.
        if (position != 6 && position != 0) {
            Intent i = new Intent(this, HomeActivity.class);
            i.putExtra("menu", position);
            startActivity(i);
        } else {
            super.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbar.setTitle(title);
        changeActionBarTypeface(toolbar);
        // While the bar is transparent the title is hidden; the scroll listener gives it a colour
        // later.
        if (isActionBarTransparent()) {
            toolbar.setTitleTextColor(Color.TRANSPARENT);
        }
    }

    private NotifyingScrollView.OnScrollChangedListener createOnScrollChangedListener() {
        return new NotifyingScrollView.OnScrollChangedListener() {
            // Read once, when setContentView creates the listener, so getHeaderHeight must already
            // work at that point. getCover, by contrast, is called on each scroll.
            final int headerHeight = getHeaderHeight();

            @Override
            public void onScrollChanged(final ScrollView who, final int l, final int t, final int oldl, final int oldt) {
                toolbar = (Toolbar) findViewById(R.id.action_bar);
                isActionBarTransparent = t < headerHeight;

                if (isActionBarTransparent) {
                    toolbar.setNavigationIcon(R.drawable.ic_menu_light);
                    updateIcons();
                } else {
                    toolbar.setNavigationIcon(R.drawable.ic_menu_dark);
                    updateIcons();
                }

                // Parallax: the cover scrolls slower than the content
                int padding = (int) (t * 0.6);
                // For example, t = 100 gives padding = 60: -60 at the top and 60 at the bottom.
                getCover().setPadding(0, -padding, 0, padding);

                // Alpha stays 0 until the offset passes four fifths of the header, then rises to
                // 255 over the last fifth. With headerHeight 500, t = 400 gives 0, t = 450 gives
                // 127 and t = 500 gives 255.
                int alpha = Math.max(0, Math.min(255, (t - headerHeight * 4 / 5) * 255 * 5 / headerHeight));
                toolbar.setTitleTextColor(Color.argb(alpha, 112, 112, 112));
                toolbar.setBackgroundColor(Color.argb(alpha, 248, 248, 248));
                toolbar.invalidate();
            }
        };
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        NotifyingScrollView notifyingScrollView = (NotifyingScrollView) findViewById(R.id.notifying_scroll_view);
        if (notifyingScrollView != null) {
            notifyingScrollView.setOnScrollChangedListener(createOnScrollChangedListener());
        }

        toolbar = (Toolbar) findViewById(R.id.action_bar);
        if (isActionBarTransparent)
            toolbar.setNavigationIcon(R.drawable.ic_menu_light);
        else
            toolbar.setNavigationIcon(R.drawable.ic_menu_dark);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransparentActionBarActivity.this.openMenu();
            }
        });
    }

    /**
     * Called on every scroll callback, so subclasses can override it to match their icons to the
     * state of the bar.
     */
    public void updateIcons() {
        // No icons to update
    }

    private void changeActionBarTypeface(Toolbar mToolBar) {

        try {
            // Reads Toolbar's private title view by reflection; any failure is printed and the
            // title keeps its default typeface.
            Field f = mToolBar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView titleTextView = (TextView) f.get(mToolBar);
            titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Semibold.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isActionBarTransparent() {
        return isActionBarTransparent;
    }

    public abstract ImageView getCover();

    public abstract int getHeaderHeight();
}
