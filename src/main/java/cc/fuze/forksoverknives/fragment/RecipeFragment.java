/*
 * Shows the detail screen for one recipe, loaded from the recipe database using the id in the
 * fragment arguments. A header with Summary, Ingredients and Method tabs sits above an expandable
 * list, and in landscape a pager of recipe pages with a blurred cover is shown. As the list
 * scrolls, the toolbar switches between a transparent look with light icons and a solid look with
 * dark icons; isActionBarTransparent records which look is active for updateIcons and
 * onConfigurationChanged. onViewCreated sets the order: menu first, then recipe, header, list and,
 * 100 ms later, the landscape pager. The screen also opens a notes editor, toggles the favorite
 * and builds share intents.
 */
package cc.fuze.forksoverknives.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.fuze.common.view.NotifyingListView;
import cc.fuze.common.view.SlidingTabLayout;
import cc.fuze.forksoverknives.ChefActivity;
import cc.fuze.forksoverknives.HomeActivity;
import cc.fuze.forksoverknives.R;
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

public class RecipeFragment extends TransparentActionBarFragment {
    /**
     * Taken from the inflater in onCreateView and used for every later resource, preference and
     * database lookup.
     */
    private Context context;
    /**
     * Null until onViewCreated loads it; getTitle is the only member here that allows for the null
     * case.
     */
    private Recipe recipe;
    /**
     * Kept so onViewCreated can inflate the header layout outside onCreateView.
     */
    private LayoutInflater inflater;

    /**
     * Inflated with no parent and added to mainList as its header view by initHeader.
     */
    private View header;
    private NotifyingListView mainList;
    private SlidingTabLayout mSlidingTabLayout;
    private IngredientListAdapter ingredientListAdapter;
    private StepListAdapter stepAdapter;

    private ViewPager viewPager;
    private LandscapeModeAdapter landscapeModeAdapter;

    /**
     * Display height minus the status bar, set in initHeader. noteClicked uses it as the start
     * offset of the notes slide-in.
     */
    private int screenHeight;
    /**
     * True while the toolbar shows the transparent look. It is written by initActionBar and the
     * scroll listener, and read by updateIcons and onConfigurationChanged.
     */
    private boolean isActionBarTransparent;

    /**
     * The two arguments are read back with defaults of 0 and false. When on_ingredients is true,
     * the summary is hidden, the ingredient list is shown, the tab at index 1 is selected and the
     * description fade-in is skipped.
     */
    public static RecipeFragment newInstance(long id, boolean isOnIngredients) {
        RecipeFragment myFragment = new RecipeFragment();
        Bundle args = new Bundle();
        args.putLong("recipe_id", id);
        args.putBoolean("on_ingredients", isOnIngredients);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both values are stored because onViewCreated later inflates the header and later code
        // needs a Context.
        this.inflater = inflater;
        context = inflater.getContext();
        return inflater.inflate(R.layout.recipe_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the recipe is loaded because it inflates the toolbar menu; the updateIcons
        // call a few steps below needs both the menu items and the recipe.
        initActionBar();

        long recipeId = getArguments().getLong("recipe_id", 0);
        // The recipe is loaded here, before anything that reads it, so every later step below
        // depends on this lookup.
        recipe = RecipeDatabase.getInstance(getActivity()).getRecipe(recipeId, false);
        updateIcons();

        ImageView recipeAnimCover = (ImageView) view.findViewById(R.id.recipe_cover);

        Utils.loadImage(recipe.getCoverUrl(CoverSize.MEDIUM), recipeAnimCover);

        mainList = (NotifyingListView) view.findViewById(R.id.notifying_list_view);
        header = inflater.inflate(R.layout.recipe_header, null, false);

        //Summary Tab
        final WebView desc = (WebView) header.findViewById(R.id.recipe_description);
        desc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        desc.setBackgroundColor(Color.TRANSPARENT);
        // The asset base URL makes relative references in the description HTML resolve against the
        // app's assets. Turning off the cache makes each load render fresh.
        desc.loadDataWithBaseURL("file:///android_asset/",recipe.getDescription(), "text/html", null, null);

        // When the screen opens on the summary, the description starts hidden. The client below
        // fades it in once the HTML has rendered, and sends link taps to an external ACTION_VIEW
        // activity instead of the WebView.
        if (!getArguments().getBoolean("on_ingredients", false)) {
            desc.setVisibility(View.INVISIBLE);
            desc.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Animation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setDuration(400);
                    desc.setAnimation(fadeIn);
                    desc.animate();
                    desc.setVisibility(View.VISIBLE);

                    //Animate summary bar
                    final View bar = getView().findViewById(R.id.summary_bar);
                    // Starts the bar one summary-bar height below its resting place and moves it
                    // up to 0, so it slides in from below.
                    Animation in = new TranslateAnimation(0, 0, getResources().getDimension(R.dimen.recipe_summary_bar_height), 0);

                    in.setDuration(400);
                    bar.setAnimation(in);
                    bar.animate();
                    bar.setVisibility(View.VISIBLE);
                }
            });
        }

        // These calls must stay in this order: initHeader creates mSlidingTabLayout and
        // ingredientListAdapter, and initMainList uses them. initLandscapeMode only schedules its
        // work.
        initHeader();
        initMainList();
        initLandscapeMode();
    }

    @Override
    public String getTitle() {
        // Returns an empty title if this is called before onViewCreated has loaded the recipe.
        return recipe != null ? recipe.getTitle() : "";
    }

    final View.OnClickListener noteClicked = new View.OnClickListener() {
        int count = 0;

        // Slides the notes screen up from screenHeight to 0 over 250 ms and fills it with the
        // saved note in a handwriting asset font. Once the slide has run for the same duration, it
        // hides the note button's parent and focuses the editor with the keyboard showing.
        @Override
        public void onClick(final View v) {
            View notesScreen = getView().findViewById(R.id.recipe_note_screen);

            Animation in = new TranslateAnimation(0, 0, screenHeight, 0);
            in.setDuration(250);
            in.setInterpolator(new DecelerateInterpolator(1.5f));
            notesScreen.setAnimation(in);
            notesScreen.animate();
            notesScreen.setVisibility(View.VISIBLE);

            final EditText text = (EditText) getView().findViewById(R.id.edit_text);

            Typeface tf = Typeface.createFromAsset(context.getAssets(), "Handlee-Regular.ttf");
            text.setTypeface(tf);

            text.setText(Preferences.getNote(context, recipe.getId()));

            // The delay equals the animation duration, so the button row is hidden only after the
            // notes screen covers it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((View) v.getParent()).setVisibility(View.INVISIBLE);

                    text.requestFocus();
                    Utils.showKeyboard(text);
                }
            }, in.getDuration());
        }
    };

    /**
     * In landscape, shows the pager's container right away. The rest runs 100 ms later on the
     * pager's queue, once the layout exists, and fills in the blurred and plain covers, the title,
     * chef and time, the adapter and one dot per page.
     */
    public void initLandscapeMode() {
        viewPager = (ViewPager) getView().findViewById(R.id.recipe_steps);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((View) viewPager.getParent()).setVisibility(View.VISIBLE);
        }

        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ImageView landBlur = (ImageView) getView().findViewById(R.id.landscape_blur);
                final ImageView landCover = (ImageView) getView().findViewById(R.id.landscape_cover);

                DisplayImageOptions loadOptions = Utils.getBaseOptionsBuilder()
                        .displayer(new BlurBitmapDisplayer(context, 25)).build();
                Utils.loadImage(recipe.getCoverUrl(CoverSize.MEDIUM), landBlur, loadOptions);
                Utils.loadImage(recipe.getCoverUrl(CoverSize.MEDIUM), landCover);

                TextView title = (TextView) getView().findViewById(R.id.landscape_recipe_title);
                title.setText(recipe.getTitle());
                TextView author = (TextView) getView().findViewById(R.id.landscape_recipe_author);
                author.setText(recipe.getChef(context));
                TextView time = (TextView) getView().findViewById(R.id.landscape_recipe_time);
                time.setText(recipe.getPrepTime()+" min");

                final ImageButton left = (ImageButton) getView().findViewById(R.id.landscape_left_arrow);
                final ImageButton right = (ImageButton) getView().findViewById(R.id.landscape_right_arrow);

                final View hud = getView().findViewById(R.id.hud);

                landscapeModeAdapter = new LandscapeModeAdapter(context, recipe);
                viewPager.setAdapter(landscapeModeAdapter);

                final LinearLayout dots = (LinearLayout) getView().findViewById(R.id.landscape_dots);
                // Each dot is a 13 dp square with 6 dp margins on every side, so dots sit 12 dp
                // apart.
                for (int i = 0; i < landscapeModeAdapter.getCount(); i++) {
                    ImageView dot = new ImageView(context);
                    int size = Utils.getPixels(context, 13);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    int margin = Utils.getPixels(context, 6);
                    params.setMargins(margin, margin, margin, margin);
                    dot.setLayoutParams(params);
                    dot.setBackgroundResource(R.drawable.landscape_dot);
                    dots.addView(dot);
                }

                // Selecting the first dot assumes the adapter has at least one page.
                dots.getChildAt(0).setSelected(true);

                // The HUD fades out while the user leaves the first page and fades back in while
                // approaching the last one. For example, with 5 pages, halfway from page 3 to page
                // 4 the position is 3, which equals count minus 2, so the alpha is 0.5. Between
                // those points it stays hidden.
                ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
                    // Index of the currently selected dot, so only that dot is cleared when the
                    // page changes.
                    int old = 0;
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        if (position == 0) {
                            hud.setAlpha((float) 1 - positionOffset);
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
                        // last one, matching the bounds checked in leftPressed and rightPressed.
                        if (position == 0) {
                            left.setVisibility(View.GONE);
                            right.setVisibility(View.VISIBLE);
                        } else if (position == landscapeModeAdapter.getCount() - 1) {
                            left.setVisibility(View.VISIBLE);
                            right.setVisibility(View.GONE);
                        } else {
                            left.setVisibility(View.VISIBLE);
                            right.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };

                viewPager.setOnPageChangeListener(pageListener);
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ingredientListAdapter is created in adjustIngredients during onViewCreated, which runs
        // before onResume.
        ingredientListAdapter.updateCount();
    }

    public void initMainList() {
        mainList.setGroupIndicator(null);
        mainList.setDividerHeight(0);
        mainList.setChildDivider(null);
        mainList.setScrollContainer(false);
        // Keeps at most one group expanded. previous holds the last expanded group, or -1 before
        // any expansion, and that group is collapsed when a different group opens.
        mainList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            private int previous = -1;
            @Override
            public void onGroupExpand(int groupPosition) {
                if (previous != -1 && previous != groupPosition) {
                    mainList.collapseGroup(previous);
                }
                previous = groupPosition;
            }
        });

        // The tab layout carries both adapters as a tag for whoever reads it later. This needs
        // initHeader to have run first.
        mSlidingTabLayout.setTag(new Pair<>(ingredientListAdapter, stepAdapter));
    }

    public void initHeader() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // The minimum height below is what remains after removing the status bar, action bar and
        // tab strip. For example, with a 1920 px display, a 75 px status bar, a 168 px action bar
        // and a 144 px tab strip: 1920 - 75 = 1845, and 1845 - 168 - 144 = 1533.
        screenHeight = outSize.y - Utils.getStatusBarHeight(context);

        int minimumHeight = screenHeight - (int) getResources().getDimension(R.dimen.actionbar_height);
        minimumHeight -= (int) getResources().getDimension(R.dimen.sliding_tab_height);

        mSlidingTabLayout = (SlidingTabLayout) header.findViewById(R.id.sliding_tabs);
        // The tab order sets the indices: 0 is Summary, 1 is Ingredients and 2 is Method.
        mSlidingTabLayout.populateTabStrip("Summary", "Ingredients", "Method");
        // adjustIngredients must run before the check below, because that check uses the
        // ingredientListAdapter it creates.
        adjustSummary(header, minimumHeight);
        adjustIngredients(header, minimumHeight);

        if (getArguments().getBoolean("on_ingredients", false)) {
            mSlidingTabLayout.setSelected(1);
            ingredientListAdapter.updateShortcut(1);
        }

        // Added last, after the header's contents have been configured.
        mainList.addHeaderView(header);
    }

    public void adjustSummary(View view, int minimumHeight) {
        if (getArguments().getBoolean("on_ingredients", false)) {
            view.findViewById(R.id.recipe_summary).setVisibility(View.GONE);
        }

        TextView title = (TextView) view.findViewById(R.id.recipe_title);
        ((View) title.getParent()).setMinimumHeight(minimumHeight);
        title.setText(recipe.getTitle());
        // Sets the alpha to (int)(0.87 * 256) = 222 on black text.
        title.setTextColor(Color.argb((int) (0.87 * 256), 0, 0, 0));
        TextView chef = (TextView) view.findViewById(R.id.recipe_chief);
        chef.setText(recipe.getChef(context));

        // The serves, time and note views are looked up in the fragment's root view, not in the
        // view passed in.
        TextView serves = (TextView) getView().findViewById(R.id.recipe_serves);
        serves.setText(recipe.getQuantity());

        // Quantities shorter than 20 characters use 14 sp. Longer ones use 12 sp, or 10 sp when
        // the system font scale is above 1, so large fonts shrink further.
        if (serves.getText().length() < 20) {
            serves.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            if (getResources().getConfiguration().fontScale <= 1) {
                serves.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                serves.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }
        }

        TextView time = (TextView) getView().findViewById(R.id.recipe_time);
        time.setText(recipe.getPrepTime()+" min");

        LinearLayout note = (LinearLayout) getView().findViewById(R.id.recipe_note);

        // Shows the filled icon when a note is saved for this recipe. The icon is chosen once, at
        // setup.
        int noteIcon = Preferences.hasNote(context, recipe.getId())?R.drawable.button_recipe_note_filled:R.drawable.button_recipe_note;
        ((ImageView) getView().findViewById(R.id.recipe_note_icon)).setImageResource(noteIcon);

        note.setOnClickListener(noteClicked);

        chef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChefActivity.class);
                intent.putExtra("chef_id", recipe.getChefId());
                intent.putExtra("no_animation", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Gives the ingredient list a fixed height that holds every row, but never less than
     * minimumHeight. The height is header + linked height × linked count + (cell height + divider)
     * × item count. For example, 100 + 50 × 2 + 60 × 8 = 680 px, which is then raised to a minimum
     * of 1533 px.
     */
    public void adjustIngredients(View view, int minimumHeight) {
        final ListView ing = (ListView) view.findViewById(R.id.ingredients_list);

        if (getArguments().getBoolean("on_ingredients", false)) {
            ing.setVisibility(View.VISIBLE);
        }

        View shortcut = getView().findViewById(R.id.slist_shortcut);
        ingredientListAdapter = new IngredientListAdapter(context, recipe, shortcut);
        ing.setAdapter(ingredientListAdapter);
        // The divider is set to 0 before the row height is read below, so dividers add nothing to
        // each row.
        ing.setDividerHeight(0);
        int headerHeight = (int) getResources().getDimension(R.dimen.recipe_ingredient_header_height);
        int linkedRowsHeight = (int) getResources().getDimension(R.dimen.recipe_linked_height)*ingredientListAdapter.getLinkedCount();
        int bodyHeight = (int) getResources().getDimension(R.dimen.ingredient_cell_height) + ing.getDividerHeight();

        bodyHeight *= ingredientListAdapter.getItemsCount();

        ViewGroup.LayoutParams params = ing.getLayoutParams();
        params.height = Math.max(minimumHeight, (headerHeight+linkedRowsHeight)+bodyHeight);
        ing.setLayoutParams(params);
        ing.requestLayout();
    }

    public void closeNotesPressed(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape shows the pager container. Portrait hides it and, on the next main-loop turn,
        // restores the toolbar look that matches the current scroll state. The keyboard is hidden
        // in both cases.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((View) getView().findViewById(R.id.recipe_steps).getParent()).setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((View) getView().findViewById(R.id.recipe_steps).getParent()).setVisibility(View.INVISIBLE);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isActionBarTransparent) {
                        toolbar.setBackgroundColor(Color.TRANSPARENT);
                        toolbar.setTitle("");
                        toolbar.setNavigationIcon(R.drawable.ic_menu_light);
                        updateIcons();
                    } else {
                        toolbar.setBackgroundColor(getResources().getColor(R.color.action_bar_bg));
                        toolbar.setTitle(recipe.getTitle());
                        toolbar.setNavigationIcon(R.drawable.ic_menu_dark);
                    }

                    updateIcons();
                }
            });
        }
        Utils.hideKeyboard(toolbar);
        super.onConfigurationChanged(newConfig);
    }

    public void leftPressed(View view) {
        // Moves back one page with smooth scrolling; nothing happens on the first page.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
        }
    }

    public void rightPressed(View view) {
        // Moves forward one page; nothing happens on the last page, count minus 1.
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount()-1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
        }
    }

    public void shortcutPressed(View view) {
        // Stores this recipe as the last one before opening the home screen with menu extra 2.
        getDataManager().setLastRecipe(recipe.getId());
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("menu", 2);
        startActivity(intent);
    }

    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.triangle_height);
    }

    public void initActionBar() {
        // Registers the scroll listener that drives the transparent and solid toolbar switch.
        NotifyingListView notifyingListView = (NotifyingListView) getView().findViewById(R.id.notifying_list_view);
        if (notifyingListView != null) {
            notifyingListView.setOnScrollChangedListener(mOnScrollChangedListener);
        }

        // The screen starts scrolled to the top, so the bar starts transparent; updateIcons reads
        // this flag.
        isActionBarTransparent = true;

        toolbar.inflateMenu(R.menu.recipe);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The favorite toggle reads the current state from Preferences, writes the
                // opposite through the data manager and then refreshes the icons. Returning true
                // consumes every menu click.
                if (item.getItemId() == R.id.action_favorite) {
                    boolean isFav = Preferences.isFavorite(context, recipe.getId());
                    getDataManager().setFavorite(recipe.getId(), !isFav);
                    updateIcons();
                } else if (item.getItemId() == R.id.action_share_recipe) {
                    share();
                }

                return true;
            }
        });
    }

    @Override
    public void updateIcons() {
        MenuItem shareIcon = toolbar.getMenu().findItem(R.id.action_share_recipe);
        MenuItem favIcon = toolbar.getMenu().findItem(R.id.action_favorite);

        if (isActionBarTransparent) {
            shareIcon.setIcon(R.drawable.ic_menu_share_light);
            if (Preferences.isFavorite(context, recipe.getId())) {
                favIcon.setIcon(R.drawable.ic_menu_favorite_selected_light);
            } else {
                favIcon.setIcon(R.drawable.ic_menu_favorite_normal_light);
            }
        } else {
            shareIcon.setIcon(R.drawable.ic_menu_share_dark);
            if (Preferences.isFavorite(context, recipe.getId())) {
                favIcon.setIcon(R.drawable.ic_menu_favorite_selected_dark);
            } else {
                favIcon.setIcon(R.drawable.ic_menu_favorite_normal_dark);
            }
        }
    }

    private NotifyingListView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingListView.OnScrollChangedListener() {
        // The previous look, so toolbar changes happen only on a transition and not on every
        // scroll event.
        boolean wasTransparent = true;

        @Override
        public void onScrollChanged(ListView listview, int l, int t, int oldl, int oldt) {

            final int headerHeight = (int) getResources().getDimension(R.dimen.recipe_header_padding);
            toolbar = (Toolbar) getView().findViewById(R.id.action_bar);

            View v = listview.getChildAt(0);
            if (v != null) {
                // The scroll offset inside the first visible row. It is meaningful only while that
                // row is the header, at index 0.
                int scrollY = -v.getTop();
                int index = listview.getFirstVisiblePosition();

                if (!wasTransparent) {
                    // Adding 1 dp while the bar is solid makes the way back to transparent need
                    // slightly less scroll than the switch to solid. For example, with 300 px
                    // padding and 1 dp = 3 px, the bar turns solid at 300 px and turns transparent
                    // again only below 297 px.
                    scrollY += Utils.getPixels(context, 1);
                }

                // The bar is transparent only while the header is the first visible row and has
                // scrolled less than the header padding.
                isActionBarTransparent = index == 0 && scrollY < headerHeight;

                if (!wasTransparent && isActionBarTransparent) {
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    toolbar.setTitle("");
                    toolbar.setNavigationIcon(R.drawable.ic_menu_light);
                    updateIcons();
                } else if (wasTransparent && !isActionBarTransparent) {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.action_bar_bg));
                    toolbar.setTitle(recipe.getTitle());
                    toolbar.setNavigationIcon(R.drawable.ic_menu_dark);
                    updateIcons();
                }

                wasTransparent = isActionBarTransparent;
            }
        }
    };

    public void share() {
        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Hands the share helper a listener that builds each form of the recipe on request. Every
        // form reads the ingredients and steps fresh from the database.
        Utils.share(layoutInflater, Intent.ACTION_SEND, "image/*", false, new Utils.ShareListener() {
            public String getHtml() {
                String ingredients = "";
                String method = "";

                ArrayList<RecipeIngredient> recipeIngredients = RecipeDatabase.getInstance(context).getRecipeIngredients(recipe.getId());
                for (RecipeIngredient recipeIngredient: recipeIngredients) {
                    // The bullets are the HTML entity &#8226; followed by a line break; getText
                    // builds the same lists with "* " and newlines.
                    ingredients += "&#8226; " + recipeIngredient.getQuantity() + " " + recipeIngredient.getIngredientName()+"<br />";
                }

                ArrayList<Step> steps = recipe.getSteps(context);
                for (Step step: steps) {
                    method += "&#8226; " + step.getDescription()+"<br />";
                }

                // Joins a greeting, the bold title, the Ingredients and Methods sections and a
                // closing line, separated by line breaks.
                String ingredientsEmail = "<b><p>" + "Ingredients" + "</p></b>" + ingredients;
                String methodEmail = "<b><p>" + "Methods" + "</p></b>" + method;
                String message = "<p>" + "Hi, I thought you might like this recipe from " + "<a><b>Green Table Cookbook:</b></a>" + "</p>";
                String bottomEmail = "<p>" + "<a><b>Green Table Cookbook</b></a>" + " contains over 160 whole-food, plant-based recipes, with new recipes added every week! Download it now on the " + "<a><b>Play Store</b></a>" + "</p>";

                return message + "<b>" + recipe.getTitle() + "</b><br/>" + ingredientsEmail + "<br />" + methodEmail + "<br />" + bottomEmail;
            }

            public String getText() {
                String ingredients = "";
                String method = "";

                ArrayList<RecipeIngredient> recipeIngredients = RecipeDatabase.getInstance(context).getRecipeIngredients(recipe.getId());
                for (RecipeIngredient recipeIngredient: recipeIngredients) {
                    ingredients += "* " + recipeIngredient.getQuantity() + " " + recipeIngredient.getIngredientName()+"\n";
                }

                ArrayList<Step> steps = recipe.getSteps(context);
                for (Step step: steps) {
                    method += "* " + step.getDescription()+"\n";
                }

                String ingredientsText = "Ingredients\n\n" + ingredients;
                String methodText = "Methods\n\n" + method;

                String message = "Hi, I thought you might like this recipe from " + "Green Table Cookbook:" + "\n\n";
                String bottomText = "Green Table Cookbook" + " contains over 160 whole-food, plant-based recipes, with new recipes added every week! Download it now on the Play Store";

                // The same layout as getHtml, as plain text with blank lines between sections.
                return message + recipe.getTitle() + "\n\n" + ingredientsText + "\n\n" + methodText + "\n\n" + bottomText;
            }

            @Override
            public Intent getHtmlIntent() {
                return getEmailIntent();
            }

            @Override
            public Intent getEmailIntent() {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                String cover = recipe.getCoverUrl(CoverSize.MEDIUM);
                // The recipe cover is attached as the file the image loader keeps in its disk
                // cache for the medium cover URL.
                File coverFile = Utils.imageLoader(context).getDiskCache().get(cover);

                emailIntent.setType("text/html");
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(coverFile));
                // The HTML is converted to styled text with Html.fromHtml before it goes into the
                // text extra.
                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getHtml()));

                return emailIntent;
            }

            @Override
            public Intent getTextIntent() {
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                String cover = recipe.getCoverUrl(CoverSize.MEDIUM);
                File coverFile = Utils.imageLoader(context).getDiskCache().get(cover);

                // The wildcard type leaves the choice of receiving app open for the plain-text
                // version.
                textIntent.setType("*/*");
                textIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(coverFile));
                textIntent.putExtra(Intent.EXTRA_TEXT, getText());

                return textIntent;
            }

            @Override
            public String getPrintText() {
                // Printing reuses the plain-text version.
                return getText();
            }

            @Override
            public Intent getFacebookIntent() {
                String cover = recipe.getCoverUrl(CoverSize.MEDIUM);
                File coverFile = Utils.imageLoader(context).getDiskCache().get(cover);

                // The social intents send only a short line naming the recipe, plus the cached
                // cover image.
                String text = "Check out this recipe from the Green Table Android app: " + "  " + recipe.getTitle();
                Intent fbIntent = new Intent(Intent.ACTION_SEND);
                fbIntent.setType("image/*");

                fbIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(coverFile));
                fbIntent.putExtra(Intent.EXTRA_TEXT, text);
                fbIntent.putExtra(Intent.EXTRA_TITLE, text);

                return fbIntent;
            }

            @Override
            public Intent getTwitterIntent() {
                String cover = recipe.getCoverUrl(CoverSize.MEDIUM);
                File coverFile = Utils.imageLoader(context).getDiskCache().get(cover);

                String text = "I just made \"" + recipe.getTitle() + "\" from Green Table. Delicious!";

                Intent twitterIntent = new Intent(Intent.ACTION_SEND);
                twitterIntent.setType("image/*");

                twitterIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(coverFile));
                // A newline is appended after the message text.
                twitterIntent.putExtra(Intent.EXTRA_TEXT, text+"\n");

                return twitterIntent;
            }

            @Override
            public Intent getDefaultIntent() {
                // The default is the short message intent directly above.
                return getTwitterIntent();
            }
        });
    }
}
