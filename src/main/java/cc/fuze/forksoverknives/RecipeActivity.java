/*
 * Shows one recipe, loaded by the "recipe_id" intent extra, as a scrolling expandable list. The
 * list's header holds a description web view, tabs, a summary with a note button and an ingredient
 * list, and its groups hold the cooking steps. A scroll listener fades the toolbar from
 * transparent to opaque and shifts the cover image, and updateIcons picks light or dark menu icons
 * to match. In landscape a paged step view with a dot indicator is shown. Notes are edited on a
 * panel that slides in and is saved when back is pressed, and the share menu builds a differently
 * formatted payload for each target.
 */
package cc.fuze.forksoverknives;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.fuze.common.view.NotifyingListView;
import cc.fuze.common.view.SlidingTabLayout;
import cc.fuze.forksoverknives.adapter.IngredientListAdapter;
import cc.fuze.forksoverknives.adapter.LandscapeModeAdapter;
import cc.fuze.forksoverknives.adapter.StepListAdapter;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.database.RecipeIngredient;
import cc.fuze.forksoverknives.database.Step;
import cc.fuze.forksoverknives.util.BlurBitmapDisplayer;
import cc.fuze.forksoverknives.util.CoverSize;
import cc.fuze.forksoverknives.util.Preferences;
import cc.fuze.forksoverknives.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * The flag isActionBarTransparent is shared by the scroll listener, updateIcons and
 * onConfigurationChanged, so they keep the toolbar look in step.
 */
public class RecipeActivity extends TransparentActionBarActivity {
    private NotifyingListView mainList;
    private ImageView cover;
    private View header;
    private Recipe recipe;
    private StepListAdapter stepAdapter;
    private IngredientListAdapter ingredientListAdapter;
    /**
     * Display height minus the status bar, set in initHeader. It is read by the list setup and the
     * note slide animations, so initHeader must run before them.
     */
    private int screenHeight;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager viewPager;
    private LandscapeModeAdapter landscapeModeAdapter;
    private boolean isActionBarTransparent;
    private View noteScreen;

    /**
     * While true, onBackPressed does nothing. It is set by each UnlockThread's constructor and
     * cleared by that thread 800 ms later.
     */
    private boolean backLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_activity);

        // A missing extra reads as id 0, and a failed lookup ends the activity before any view is
        // touched.
        long id = getIntent().getLongExtra("recipe_id", 0);
        recipe = RecipeDatabase.getInstance(this).getRecipe(id, false);

        if (recipe == null) {
            finish();
            return;
        }

        toolbar.setTitle(recipe.getTitle());
        Preferences.markNotNew(this, id);
        // Sets the menu icons for the transparent toolbar state that setContentView left in place.
        updateIcons();

        cover = (ImageView) findViewById(R.id.recipe_cover);

        String smallImageUrl = recipe.getCoverUrl(CoverSize.SMALL);
        String fullImageUrl = recipe.getCoverUrl(CoverSize.MEDIUM);
        Utils.loadImage(smallImageUrl, fullImageUrl, cover);

        mainList = (NotifyingListView) findViewById(R.id.notifying_list_view);
        // Inflated without a parent because it is added to the list with addHeaderView in
        // initHeader, not to the layout.
        header = getLayoutInflater().inflate(R.layout.recipe_header, null, false);
        noteScreen = findViewById(R.id.recipe_note_screen);

        final WebView desc = (WebView) header.findViewById(R.id.recipe_description);
        // Transparent background and the asset base URL let the HTML description sit over the page
        // and refer to bundled asset files.
        desc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        desc.setBackgroundColor(Color.argb(0, 255, 255, 255));
        desc.loadDataWithBaseURL("file:///android_asset/", recipe.getDescription(), "text/html", null, null);

        // When opened straight to the ingredients tab, the description keeps its default client
        // and stays visible. Otherwise it starts hidden and fades in once its page has loaded.
        if (!getIntent().getBooleanExtra("on_ingredients", false)) {
            desc.setVisibility(View.INVISIBLE);
            desc.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Any link tapped in the description opens in another app through ACTION_VIEW
                    // instead of inside the web view.
                    RecipeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    final Animation a = new AlphaAnimation(0f, 1f);
                    a.setDuration(400);
                    desc.setAnimation(a);
                    desc.animate();
                    desc.setVisibility(View.VISIBLE);

                    final View bar = findViewById(R.id.summary_bar);
                    // The summary bar slides up from one bar height below its place at the same
                    // time as the description fades in, both over 400 ms.
                    Animation trans = new TranslateAnimation(0, 0, getResources().getDimension(R.dimen.recipe_summary_bar_height), 0);
                    trans.setDuration(400);
                    bar.setAnimation(trans);
                    bar.animate();
                    bar.setVisibility(View.VISIBLE);
                }
            });

        }

        // Order matters. initHeader sets screenHeight, the tab layout and the ingredient adapter,
        // all of which initMainList then reads.
        initHeader();
        initMainList();
        initLandscapeMode();
    }

    /**
     * Finds the step pager and shows its container at once if already in landscape. The pager is
     * filled 100 ms later on a posted runnable.
     */
    public void initLandscapeMode() {
        viewPager = (ViewPager) findViewById(R.id.recipe_steps);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((View) viewPager.getParent()).setVisibility(View.VISIBLE);

        }
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ImageView landWall = (ImageView) findViewById(R.id.landscape_wall);
                final ImageView landBlur = (ImageView) findViewById(R.id.landscape_blur);
                final ImageView landCover = (ImageView) findViewById(R.id.landscape_cover);

                // The blurred copy uses a radius of 25 and shows nothing while loading, so no
                // placeholder appears under the blur.
                DisplayImageOptions options = Utils.getBaseOptionsBuilder()
                        .displayer(new BlurBitmapDisplayer(getApplicationContext(), 25))
                        .showImageOnLoading(0)
                        .build();

                Utils.loadImage(recipe.getCoverUrl(CoverSize.SMALL), landWall);
                Utils.loadImage(recipe.getCoverUrl(CoverSize.MEDIUM), landBlur, options);
                Utils.loadImage(recipe.getCoverUrl(CoverSize.SMALL), recipe.getCoverUrl(CoverSize.MEDIUM), landCover);

                final TextView title = (TextView) findViewById(R.id.landscape_recipe_title);
                title.setText(recipe.getTitle());

                TextView author = (TextView) findViewById(R.id.landscape_recipe_author);
                author.setText(recipe.getChef(getApplicationContext()));

                TextView time = (TextView) findViewById(R.id.landscape_recipe_time);
                time.setText(recipe.getPrepTime() + " min");

                final ImageButton prev = (ImageButton) findViewById(R.id.landscape_left_arrow);
                final ImageButton next = (ImageButton) findViewById(R.id.landscape_right_arrow);

                final View hud = findViewById(R.id.hud);

                landscapeModeAdapter = new LandscapeModeAdapter(RecipeActivity.this, recipe);
                viewPager.setAdapter(landscapeModeAdapter);

                LinearLayout layout = (LinearLayout) findViewById(R.id.landscape_dots);
                // Adds one 9 dp dot per page, spaced by half a dot on each side with a 13 dp
                // bottom margin. With 5 pages there are 5 dots.
                for (int i = 0; i < landscapeModeAdapter.getCount(); i++) {
                    ImageView view = new ImageView(getApplicationContext());
                    int dotSize = Utils.getPixels(getApplicationContext(), 9);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
                    int bottomMargin = Utils.getPixels(getApplicationContext(), 13);
                    params.setMargins(dotSize / 2, dotSize, dotSize / 2, bottomMargin);
                    view.setLayoutParams(params);
                    view.setBackgroundResource(R.drawable.landscape_dot);
                    layout.addView(view);
                }
                // Marks the first dot selected to match the pager's starting page 0.
                layout.getChildAt(0).setSelected(true);
                final LinearLayout dots = layout;

                final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                    // Index of the dot currently selected, so that only it has to be cleared on
                    // the next page change.
                    int old = 0;

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // The overlay fades out while leaving page 0 and fades in while moving
                        // from the second-to-last to the last page. With 5 pages, position 0 at
                        // offset 0.3 gives alpha 0.7, position 3 at offset 0.3 gives 0.3, and
                        // pages 1 and 2 give 0.
                        if (position == 0) {
                            hud.setAlpha(1 - positionOffset);
                        } else if (position == landscapeModeAdapter.getCount() - 2) {
                            hud.setAlpha(positionOffset);
                        } else if (position == landscapeModeAdapter.getCount() - 1) {
                            hud.setAlpha(1);
                        } else {
                            hud.setAlpha(0);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        dots.getChildAt(old).setSelected(false);
                        dots.getChildAt(position).setSelected(true);
                        old = position;
                        // The left arrow is hidden on the first page and the right arrow on the
                        // last page. Between them both are shown.
                        if (position == 0) {
                            prev.setVisibility(View.GONE);
                            next.setVisibility(View.VISIBLE);
                        } else if (position == landscapeModeAdapter.getCount() - 1) {
                            prev.setVisibility(View.VISIBLE);
                            next.setVisibility(View.GONE);
                        } else {
                            prev.setVisibility(View.VISIBLE);
                            next.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };

                viewPager.setOnPageChangeListener(listener);
            }
        }, 100);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the home screen's menu was pressed while away, this screen backs out at once.
        if (HomeActivity.wasMenuPressed()) {
            onBackPressed();
        }
        // Refreshes the ingredient rows and their count on each return, because their shown state
        // may have changed while the activity was paused.
        ingredientListAdapter.notifyDataSetChanged();
        ingredientListAdapter.updateCount();
    }

    /**
     * Hands the parallax cover image to the base activity.
     */
    @Override
    public ImageView getCover() {
        return cover;
    }

    /**
     * Each new instance sets backLock on the calling thread, and run clears it after an 800 ms
     * sleep, so back presses in that window are ignored.
     */
    private class UnlockThread extends Thread {
        // Blocks the back button for a short while so repeated presses are ignored
        private UnlockThread() {
            backLock = true;
        }

        @Override
        public void run() {
            try {
                sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The lock is cleared even when the sleep is interrupted.
            backLock = false;
        }
    }

    /**
     * Opens the note editor. It slides the note panel up from one screen height below over 250 ms
     * and fills it with the saved note. After the animation it hides the tapped button's parent
     * and forces the keyboard open.
     */
    View.OnClickListener noteClicked = new View.OnClickListener() {
        int count = 0;

        @Override
        public void onClick(final View v) {
            // Back is locked for 800 ms so a quick press cannot close the panel while it is still
            // sliding in.
            new UnlockThread().start();

            Animation trans = new TranslateAnimation(0, 0, screenHeight, 0);
            trans.setDuration(250);
            trans.setInterpolator(new DecelerateInterpolator(1.5f));

            noteScreen.setAnimation(trans);
            noteScreen.animate();
            noteScreen.setVisibility(View.VISIBLE);

            final EditText noteText = (EditText) findViewById(R.id.edit_text);

            // The handwriting font is loaded from assets on each open, then the saved note for
            // this recipe is set as the text.
            Typeface font = Typeface.createFromAsset(getAssets(), "Handlee-Regular.ttf");
            noteText.setTypeface(font);
            noteText.setText(Preferences.getNote(RecipeActivity.this, recipe.getId()));

            // Delayed by the animation's 250 ms so that focus and the keyboard come only once the
            // panel is in place.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((View) v.getParent()).setVisibility(View.INVISIBLE);

                    noteText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }, trans.getDuration());

        }
    };

    /**
     * Sets up the step list as an accordion in which at most one group is open. It adds a white
     * footer whose height is raised to a screen height whenever a group collapses, so the list can
     * still scroll the header and groups into place.
     */
    public void initMainList() {
        mainList.setGroupIndicator(null);
        mainList.setDividerHeight(0);
        mainList.setChildDivider(null);

        // The footer starts at 0 height, and StepListAdapter also receives it along with the
        // header.
        final View footer = new View(this);
        footer.setBackgroundColor(Color.WHITE);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        mainList.addFooterView(footer);

        mainList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Position of the open group, or -1 when none is open.
            private int previous = -1;

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                // Tapping another group closes the open one first, and tapping the open group
                // closes it. Either way the footer grows to screenHeight to keep scroll room.
                if (previous != -1 && previous != groupPosition) {
                    footer.getLayoutParams().height = screenHeight;
                    mainList.collapseGroup(previous);
                }

                if (previous == groupPosition) {
                    footer.getLayoutParams().height = screenHeight;
                    mainList.collapseGroup(groupPosition);
                    previous = -1;
                } else {
                    mainList.expandGroup(groupPosition);
                    previous = groupPosition;

                    // With enlarged system fonts fewer step rows fit, so the scroll allows 3 rows
                    // instead of 6.
                    Configuration c = getResources().getConfiguration();
                    int step_line_count;
                    if (c.fontScale > 1) {
                        step_line_count = 3;
                    } else {
                        step_line_count = 6;
                    }

                    // The +1 on list positions skips the header view at position 0. If the group
                    // is at or above the first visible row, the list scrolls up to it. Otherwise
                    // it first scrolls down to show its first steps and 300 ms later scrolls back
                    // to the group. Example: group 2 with 10 steps at font scale 1 scrolls to 9,
                    // then to 3.
                    int vis_step_count = Math.min(step_line_count, stepAdapter.getChildrenCount(groupPosition));
                    int firstVisible = mainList.getFirstVisiblePosition();

                    if (groupPosition + 1 <= firstVisible) {
                        mainList.smoothScrollToPosition(groupPosition + 1);
                    } else {
                        mainList.smoothScrollToPosition(groupPosition + 1 + vis_step_count);
                        mainList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainList.smoothScrollToPosition(groupPosition + 1);
                            }
                        }, 300);
                    }
                }
                return true;
            }
        });


        // Space left under the toolbar and tab strip, given to the adapter as the room its content
        // should fill.
        int heightToScroll = screenHeight;
        heightToScroll -= (int) getResources().getDimension(R.dimen.sliding_tab_height);
        heightToScroll -= (int) getResources().getDimension(R.dimen.actionbar_height);

        // Setting the adapter after initHeader has called addHeaderView keeps the header in the
        // list.
        stepAdapter = new StepListAdapter(this, recipe, mainList, header, footer, heightToScroll);
        mainList.setAdapter(stepAdapter);

        // Stores both adapters on the tab strip as its tag, with the ingredient adapter first and
        // the step adapter second.
        mSlidingTabLayout.setTag(new Pair<IngredientListAdapter, StepListAdapter>(ingredientListAdapter, stepAdapter));
    }


    /**
     * Measures the screen, builds the tab strip and both summary and ingredient panes, and adds
     * the header to the list. It must run before initMainList.
     */
    public void initHeader() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: an 1800 px display with a 75 px status bar gives 1725. Removing a 168 px action
        // bar and a 144 px tab strip gives a heightToScroll of 1413.
        screenHeight = size.y - Utils.getStatusBarHeight(this);

        int heightToScroll = screenHeight;
        heightToScroll -= (int) getResources().getDimension(R.dimen.actionbar_height);
        heightToScroll -= (int) getResources().getDimension(R.dimen.sliding_tab_height);

        mSlidingTabLayout = (SlidingTabLayout) header.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.populateTabStrip("Summary", "Ingredients", "Method");

        adjustSummary(header, heightToScroll);
        adjustIngredients(header, heightToScroll);

        // Opening straight to the ingredients selects tab index 1 and tells the ingredient adapter
        // its shortcut is on that tab.
        if (getIntent().getBooleanExtra("on_ingredients", false)) {
            mSlidingTabLayout.setSelected(1);
            ingredientListAdapter.updateShortcut(1);
        }

        mainList.addHeaderView(header);
    }

    /**
     * Fills the summary pane. Its title block gets a minimum height of the given space, so the
     * pane at least fills the area below the bars.
     */
    public void adjustSummary(View header, int height) {
        // On the ingredients entry path the summary is removed from layout, and adjustIngredients
        // shows the list instead.
        if (getIntent().getBooleanExtra("on_ingredients", false)) {
            header.findViewById(R.id.recipe_summary).setVisibility(View.GONE);
        }
        TextView title = (TextView) header.findViewById(R.id.recipe_title);

        ((View) title.getParent()).setMinimumHeight(height);
        title.setText(recipe.getTitle());
        title.setTextColor(Color.argb(222, 0, 0, 0));

        final TextView chef = (TextView) header.findViewById(R.id.recipe_chief);
        chef.setText(recipe.getChef(this));

        TextView serves = (TextView) findViewById(R.id.recipe_serves);
        serves.setText(recipe.getQuantity());
        // Quantity text under 25 characters uses 14 sp, and longer text drops to 12 sp to fit.
        if (serves.getText().length() < 25)
            serves.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        else
            serves.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        TextView time = (TextView) findViewById(R.id.recipe_time);
        time.setText(recipe.getPrepTime() + " min");

        LinearLayout note = (LinearLayout) findViewById(R.id.recipe_note);
        // The note button shows the filled icon only if a note is stored for this recipe.
        // onBackPressed repeats this after saving.
        int r = Preferences.hasNote(this, recipe.getId()) ? R.drawable.button_recipe_note_filled : R.drawable.button_recipe_note;
        ((ImageView) findViewById(R.id.recipe_note_icon)).setImageResource(r);

        note.setOnClickListener(noteClicked);

        // Tapping the chef name opens that chef's screen with the "no_animation" extra set.
        chef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecipeActivity.this, ChefActivity.class);
                intent.putExtra("chef_id", recipe.getChefId());
                intent.putExtra("no_animation", true);
                RecipeActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Creates the ingredient adapter and sizes the list so it is not shorter than the given space.
     * That lets the tab fill the screen even with few ingredients.
     */
    public void adjustIngredients(View header, int height) {
        ListView ingredients = (ListView) header.findViewById(R.id.ingredients_list);
        if (getIntent().getBooleanExtra("on_ingredients", false)) {
            ingredients.setVisibility(View.VISIBLE);
        }
        View shortcut = findViewById(R.id.slist_shortcut);
        // The adapter is created here, not in onCreate, and later code such as onResume and
        // initMainList depends on it existing.
        ingredientListAdapter = new IngredientListAdapter(this, recipe, shortcut);

        ingredients.setAdapter(ingredientListAdapter);
        // Divider height is set to 0 before it is read below, so the row height adds no divider.
        ingredients.setDividerHeight(0);

        // Height is the header dimension, plus one linked-row height per linked entry, plus one
        // cell height per item, and at least the given height. Example: 56 + 2×40 + 10×48 = 616,
        // raised to 700 if that is the given height.
        int headerHeight = (int) getResources().getDimension(R.dimen.recipe_ingredient_header_height);
        headerHeight += (int) getResources().getDimension(R.dimen.recipe_linked_height) * ingredientListAdapter.getLinkedCount();

        int ingredientRowsHeight = (int) getResources().getDimension(R.dimen.ingredient_cell_height) + ingredients.getDividerHeight();
        ingredientRowsHeight *= ingredientListAdapter.getItemsCount();

        ViewGroup.LayoutParams p = ingredients.getLayoutParams();
        p.height = Math.max(height, headerHeight + ingredientRowsHeight);
        ingredients.setLayoutParams(p);
    }


    /**
     * Shows the landscape pager container in landscape and hides it in portrait. The keyboard is
     * hidden on every rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((View) findViewById(R.id.recipe_steps).getParent()).setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((View) findViewById(R.id.recipe_steps).getParent()).setVisibility(View.INVISIBLE);
            // Posted to the main looper so the toolbar colors and icons are restored after the
            // rotation has been handled, matching the last scroll state.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isActionBarTransparent) {
                        toolbar.setBackgroundColor(Color.TRANSPARENT);
                        toolbar.setTitleTextColor(Color.TRANSPARENT);
                        toolbar.setNavigationIcon(R.drawable.ic_menu_light);
                        updateIcons();
                    } else {
                        toolbar.setBackgroundColor(getResources().getColor(R.color.action_bar_bg));
                        toolbar.setTitleTextColor(Color.rgb(112, 112, 112));
                        toolbar.setNavigationIcon(R.drawable.ic_menu_dark);
                    }
                    updateIcons();
                }
            });

        }
        Utils.hideKeyboard(toolbar);
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Order of handling: ignore while locked, then close an open menu, then save and close the
     * note panel. Only if none of these applies does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (!backLock) {
            if (isMenuOpen()) {
                closeMenu();
            } else {
                final View v = findViewById(R.id.recipe_note_screen);

                if (v != null && v.getVisibility() == View.VISIBLE) {
                    // Locks back for 800 ms so a second press during the slide-out does not also
                    // finish the activity.
                    new UnlockThread().start();

                    EditText noteText = (EditText) v.findViewById(R.id.edit_text);
                    // The note is saved before the icon is chosen, so the icon reflects the text
                    // just entered.
                    Preferences.setNote(RecipeActivity.this, recipe.getId(), noteText.getText().toString());

                    int r = Preferences.hasNote(this, recipe.getId()) ? R.drawable.button_recipe_note_filled : R.drawable.button_recipe_note;
                    ((ImageView) findViewById(R.id.recipe_note_icon)).setImageResource(r);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);

                    // The panel slides down by a screen height over 250 ms after a 100 ms start
                    // delay. It is made invisible from a runnable posted with the 250 ms duration.
                    Animation trans = new TranslateAnimation(0, 0, 0, screenHeight);
                    trans.setDuration(250);
                    trans.setStartOffset(100);
                    trans.setInterpolator(new DecelerateInterpolator(1));

                    v.setAnimation(trans);
                    v.animate();

                    findViewById(R.id.summary_bar).setVisibility(View.VISIBLE);

                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.INVISIBLE);
                        }
                    }, trans.getDuration());
                } else {
                    // The slide-out transition is used only when the caller set "from_categories".
                    // Other callers get the default exit.
                    finish();
                    if (getIntent().getBooleanExtra("from_categories", false)) {
                        overridePendingTransition(0, R.anim.slide_right_leaving);
                    }
                }

            }
        }
    }

    /**
     * The triangle dimension in whole pixels serves as the header height given to the base
     * activity.
     */
    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.triangle_height);
    }

    /**
     * Besides setting the layout, this wires the scroll listener if the layout has the list. It
     * also starts the toolbar transparent and inflates the recipe menu with its click handling.
     */
    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        NotifyingListView notifyingListView = (NotifyingListView) findViewById(R.id.notifying_list_view);

        if (notifyingListView != null) {
            notifyingListView.setOnScrollChangedListener(mOnScrollChangedListener);
        }

        isActionBarTransparent = true;

        // INFLATE MENU
        toolbar.inflateMenu(R.menu.recipe);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_favorite) {
                    // Favorite toggles by writing the negation of the stored state. The toast and
                    // the icon follow the state before the toggle.
                    boolean selected = Preferences.isFavorite(RecipeActivity.this, recipe.getId());
                    getDataManager().setFavorite(recipe.getId(), !selected);

                    if (!selected) {
                        Toast.makeText(RecipeActivity.this, "Recipe added to favorites", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RecipeActivity.this, "Recipe removed from favorites", Toast.LENGTH_SHORT).show();
                    }
                    updateIcons();

                } else if (item.getItemId() == R.id.action_share_recipe) {
                    share();
                }
                return true;
            }
        });
    }

    /**
     * Runs on each list scroll. It works out how far the header has scrolled, switches toolbar
     * icon styles, moves the cover for a parallax effect, and fades the header and toolbar
     * backgrounds in.
     */
    private NotifyingListView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingListView.OnScrollChangedListener() {
        public void onScrollChanged(ListView view, int l, int t, int oldl, int oldt) {
            int height = (int) getResources().getDimension(R.dimen.recipe_header_padding);

            toolbar = (Toolbar) findViewById(cc.fuze.forksoverknives.R.id.action_bar);
            View c = view.getChildAt(0);
            int margin = Utils.getPixels(RecipeActivity.this, 10);
            int scrolly;
            // Scroll distance is known only while the header is the first visible row. Once it
            // scrolls off, twice the padding is used, which always counts as fully scrolled.
            if (c != null && view.getFirstVisiblePosition() == 0) {
                scrolly = -c.getTop();
            } else {
                scrolly = 2 * height;
            }

            // The toolbar stays transparent until the scroll plus a 10 dp margin reaches the
            // header padding.
            isActionBarTransparent = scrolly + margin < height;


            if (isActionBarTransparent) {
                toolbar.setNavigationIcon(R.drawable.ic_menu_light);
                updateIcons();
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_menu_dark);
                updateIcons();
            }

            // Padding at 60% of the scroll shifts the cover up. A 100 px scroll gives a padding of
            // -60 on top and 60 on the bottom.
            int pad = (int) (scrolly * 0.6);
            cover.setPadding(0,-pad, 0, pad);

            // Alpha rises from 0 to 255 over the last fifth of the padding and is clamped to that
            // range. With a padding of 200 it is 0 at 160 px, 127 at 180 px and 255 from 200 px.
            int opac = Math.max(0, Math.min(255, 255 * (scrolly - 4 * height / 5) * 5 / height));
            header.setBackgroundColor(Color.argb(opac, 255, 255, 255));
            toolbar.setTitleTextColor(Color.argb(opac, 112, 112, 112));

            toolbar.setBackgroundColor(Color.argb(opac, 248, 248, 248));

            toolbar.invalidate();
        }
    };

    /**
     * Chooses the light or dark share icon by isActionBarTransparent, and the favorite icon by
     * both that and the stored favorite state. It expects the menu inflated by setContentView.
     */
    @Override
    public void updateIcons() {
        MenuItem share = toolbar.getMenu().findItem(R.id.action_share_recipe);
        MenuItem favorite = toolbar.getMenu().findItem(R.id.action_favorite);
        if (isActionBarTransparent) {
            share.setIcon(R.drawable.ic_menu_share_light);
            if (Preferences.isFavorite(this, recipe.getId())) {
                favorite.setIcon(R.drawable.ic_menu_favorite_selected_light);
            } else {
                favorite.setIcon(R.drawable.ic_menu_favorite_normal_light);
            }
        } else {
            share.setIcon(R.drawable.ic_menu_share_dark);
            if (Preferences.isFavorite(this, recipe.getId())) {
                favorite.setIcon(R.drawable.ic_menu_favorite_selected_dark);
            } else {
                favorite.setIcon(R.drawable.ic_menu_favorite_normal_dark);
            }
        }
    }

    /**
     * Builds a list of allowed target package names plus the mail apps from Utils.getMailList.
     * Utils.share is given a listener that builds the content for each kind of target.
     */
    public void share() {
        ArrayList<String> apps = new ArrayList<String>();
        apps.add("com.facebook.katana");
        apps.add("com.twitter.android");
        apps.add("com.google.android.apps.plus");
        apps.add("com.google.android.talk");
        apps.add("com.android.mms");
        apps.add("com.google.android.apps.messaging");
        apps.add("com.facebook.orca");
        apps.add("com.whatsapp");
        apps.add("com.tencent.mobileqqi");
        apps.add("com.tencent.mobileqq");
        apps.add("com.tencent.mm");
        apps.add("com.viber.voip");
        apps.add("jp.naver.line.android");
        apps.add("kik.android");
        apps.add("com.skype.raider");
        apps.add("com.kakao.talk");
        apps.add("com.bbm");
        apps.add("com.hp.android.print");

        apps.addAll(Utils.getMailList(getPackageManager()));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Utils.share(inflater, apps, new Utils.ShareListener() {
            // HTML body with bullet entities, one break per ingredient and two per step. Title,
            // ingredients and steps go into the share_recipe_html resource in that order.
            public String getHtml() {
                String ings = "";
                String steps = "";

                RecipeDatabase db = RecipeDatabase.getInstance(getApplication());
                ArrayList<RecipeIngredient> ingredients = db.getRecipeIngredients(recipe.getId());
                for (RecipeIngredient ingredient : ingredients) {
                    ings += "&#8226; " + ingredient.getQuantity() +
                            " " + ingredient.getIngredientName() + "<br/>";
                }

                ArrayList<Step> stepList = recipe.getSteps(getApplicationContext());
                for (Step step : stepList) {
                    steps += "&#8226; " + step.getDescription() + "<br/><br/>";
                }

                return String.format(getString(R.string.share_recipe_html), recipe.getTitle(),
                        ings, steps);
            }

            // Plain-text version of getHtml that uses "* " bullets and newlines, formatted with
            // the share_recipe_text resource.
            public String getText() {
                String ings = "";
                String steps = "";

                RecipeDatabase db = RecipeDatabase.getInstance(getApplication());

                ArrayList<RecipeIngredient> ingredients = db.getRecipeIngredients(recipe.getId());
                for (RecipeIngredient ingredient : ingredients) {
                    ings += "* " + ingredient.getQuantity() +
                            " " + ingredient.getIngredientName() + "\n";
                }

                ArrayList<Step> stepList = recipe.getSteps(getApplicationContext());
                for (Step step : stepList) {
                    steps += "* " + step.getDescription() + "\n\n";
                }

                return String.format(getString(R.string.share_recipe_text), recipe.getTitle(),
                        ings, steps);
            }

            // Sends the HTML converted to styled text, with the cached medium cover file from the
            // image loader's disk cache attached as a stream.
            @Override
            public Intent getHtmlIntent() {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);

                String imageUrl = recipe.getCoverUrl(CoverSize.MEDIUM);
                File image = Utils.imageLoader(getApplicationContext()).getDiskCache().get(imageUrl);

                sendIntent.setType("text/html");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "A recipe you might like: " + recipe.getTitle());
                sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(image));
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(getHtml()));

                return sendIntent;
            }

            // Like the HTML intent but sends the plain text, again with the cached cover attached.
            @Override
            public Intent getEmailIntent() {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);

                String imageUrl = recipe.getCoverUrl(CoverSize.MEDIUM);
                File image = Utils.imageLoader(getApplicationContext()).getDiskCache().get(imageUrl);

                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "A recipe you might like: " + recipe.getTitle());
                sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(image));

                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getText());

                return sendIntent;
            }

            // A plain-text intent that carries only the text, with no subject and no attachment.
            @Override
            public Intent getTextIntent() {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);

                String imageUrl = recipe.getCoverUrl(CoverSize.MEDIUM);
                File image = Utils.imageLoader(getApplicationContext()).getDiskCache().get(imageUrl);

                sendIntent.setType("text/plain");

                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getText());

                return sendIntent;
            }

            // Printing reuses the plain text body.
            @Override
            public String getPrintText() {
                return getText();
            }

            // Subject, text and title all carry the same link, and the recipe itself is not sent.
            @Override
            public Intent getFacebookIntent() {
                String imageUrl = recipe.getCoverUrl(CoverSize.MEDIUM);
                File image = Utils.imageLoader(getApplicationContext()).getDiskCache().get(imageUrl);

                String subject = "Check out this recipe from the Forks Over Knives Android app: " + "  " + recipe.getTitle();
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String url = "http://www.forksoverknives.com/app";
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, url);
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                sendIntent.putExtra(Intent.EXTRA_TITLE, url);
                return sendIntent;
            }


            // Sends a one-line message with the cached cover attached.
            @Override
            public Intent getTwitterIntent() {
                String imageUrl = recipe.getCoverUrl(CoverSize.MEDIUM);
                File image = Utils.imageLoader(getApplicationContext()).getDiskCache().get(imageUrl);

                String title = recipe.getTitle().trim();
                // Titles of 45 or more characters are cut to their first 42, trimmed, and given
                // "...". A 50-character title ends up at most 45 characters long.
                if (title.length() >= 45) {
                    title = title.substring(0, 42).trim() + "...";
                }

                String message = "I just made \"" + title + "\" from Forks Over Knives. Delicious! http://www.forksoverknives.com/app";

                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(image));
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                return sendIntent;
            }

            // The fallback for other targets is the same short message as getTwitterIntent.
            @Override
            public Intent getDefaultIntent() {
                return getTwitterIntent();
            }
        });
    }

    /**
     * Click handler that closes the note panel the same way the back key does, so the note is
     * saved.
     */
    public void closeNotesPressed(View view) {
        onBackPressed();
    }


    /**
     * Moves one page left with animation. Nothing happens on the first page.
     */
    public void leftPressed(View view) {
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    /**
     * Moves one page right. Nothing happens on the last page.
     */
    public void rightPressed(View view) {
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * Records this recipe as the last one used, then opens the home screen with "menu" set to 2.
     */
    public void shortcutPressed(View view) {
        getDataManager().setLastRecipe(recipe.getId());

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("menu", 2);
        startActivity(intent);
    }
}
