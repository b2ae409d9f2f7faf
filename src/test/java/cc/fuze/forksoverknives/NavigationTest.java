/*
 * Drives navigation: the onboarding pager on first launch, the drawer from Home and from a
 * category, Home's rows, and the settings switch that hides nut-based recipes across screens.
 * Helpers stand in for what Robolectric skips. endScroll finishes a pager scroll. pressMenuButton
 * finds the toolbar's navigation button by type. chooseFromDrawer lays the drawer's list out so
 * its items exist before the tap. A started activity is read through getNextStartedActivity and
 * checked by class before the test continues on it.
 */
package cc.fuze.forksoverknives;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cc.fuze.forksoverknives.fragment.AboutDietFragment;
import cc.fuze.forksoverknives.fragment.CategoryListFragment;
import cc.fuze.forksoverknives.fragment.FavoriteFragment;
import cc.fuze.forksoverknives.fragment.ShoppingListFragment;
import cc.fuze.forksoverknives.fragment.SuccessFragment;
import cc.fuze.forksoverknives.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTest {

    /** First launch shows the four onboarding pages; done opens Home and marks onboarding; the next launch skips it. */
    @Test
    public void firstLaunchOnboardingThenStraightHome() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        settle();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.onboarding_pager);
        LinearLayout dots = (LinearLayout) splash.findViewById(R.id.onboarding_dots);
        // The hidden splash view shows that the onboarding took its place on this fresh install.
        assertEquals(View.GONE, splash.findViewById(R.id.splash_screen).getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // Pages 1 to 3: each right-arrow tap moves one page. The dot of the new page becomes
        // selected and the previous dot is cleared.
        for (int page = 1; page < 4; page++) {
            splash.findViewById(R.id.onboarding_right_arrow).performClick();
            endScroll(pager);
            assertEquals(page, pager.getCurrentItem());
            assertTrue(dots.getChildAt(page).isSelected());
            assertFalse(dots.getChildAt(page - 1).isSelected());
        }
        // On the last page, 3, done is fully shown and the right arrow hidden. Going back to page
        // 2 hides done again, so the two alphas follow whether the pager sits on its last page.
        assertEquals(1f, splash.findViewById(R.id.onboarding_done).getAlpha(), 0.01f);
        assertEquals(0f, splash.findViewById(R.id.onboarding_right_arrow).getAlpha(), 0.01f);
        splash.findViewById(R.id.onboarding_left_arrow).performClick();
        endScroll(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0f, splash.findViewById(R.id.onboarding_done).getAlpha(), 0.01f);
        splash.findViewById(R.id.onboarding_right_arrow).performClick();
        endScroll(pager);
        // Reaching the last page starts nothing by itself. Only the done tap below starts Home.
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.onboarding_done).performClick();
        follow(splash, HomeActivity.class);
        assertTrue(Preferences.isOnboardingComplete(splash));

        // A second launch in the same test: the flag stored by done is still set, so the pager
        // gets no adapter and the splash goes straight to Home.
        SplashScreenActivity again = start(SplashScreenActivity.class);
        settle();
        assertNull(((ViewPager) again.findViewById(R.id.onboarding_pager)).getAdapter());
        follow(again, HomeActivity.class);
    }

    /** The toolbar's menu button opens the drawer; its entries reach their sections from Home and from a screen above it, which then closes; back closes the drawer, and back on Home leaves the app. */
    @Test
    public void drawerReachesEverySection() {
        // A controller is kept instead of using start, because later steps pause and resume this
        // same Home and deliver a new intent to it.
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        settle();
        pressMenuButton(home);
        assertTrue(home.isMenuOpen());
        // With the drawer open, back only closes the drawer and Home stays. A second back at the
        // end finishes it.
        home.onBackPressed();
        assertFalse(home.isMenuOpen());
        assertFalse(home.isFinishing());

        // Indexed by drawer position. Position 0 is the header and 6 starts search, so neither has
        // a page class, and null fills slot 0.
        Class<?>[] pages = {null, CategoryListFragment.class, ShoppingListFragment.class, FavoriteFragment.class,
                SuccessFragment.class, AboutDietFragment.class};
        // Entry 1 comes last, so its page is checked after other pages have replaced it.
        for (int entry : new int[]{2, 3, 4, 5, 1}) {
            chooseFromDrawer(home, entry);
            assertFalse(home.isMenuOpen());
            assertEquals(pages[entry], page(home).getClass());
        }
        // Tapping the header closes the drawer and starts nothing.
        chooseFromDrawer(home, 0);
        assertFalse(home.isMenuOpen());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Entry 6 starts SearchActivity instead of changing the page.
        chooseFromDrawer(home, 6);
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // From a category (above Home), "favourites" goes back to Home, which shows that page.
        homeRow(home, 1).performClick();
        Intent toCategory = shadowOf(home).getNextStartedActivity();
        // Home is paused as it would be when another activity comes to the front.
        homeController.pause();
        ActivityController<CategoryActivity> categoryController = Robolectric.buildActivity(CategoryActivity.class, toCategory).setup();
        CategoryActivity category = categoryController.get();
        settle();
        // From the category, entry 3 does not change a page there. It starts Home with an intent
        // instead.
        chooseFromDrawer(category, 3);
        Intent toHome = shadowOf(category).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        categoryController.pause();
        // newIntent hands toHome to the existing Home instance, and resume brings it back. Home
        // must choose its page from that delivered intent.
        homeController.newIntent(toHome).resume();
        settle();
        assertEquals(FavoriteFragment.class, page(home).getClass());
        // After sending the user to Home, the category has finished itself.
        categoryController.resume();
        assertTrue(category.isFinishing());

        // With the drawer closed and Home on top, back finishes Home.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** The rows of new recipes' categories carry the banner; a category row opens that category, the last row the contributors. */
    @Test
    public void homeRowsOpenCategoryAndContributors() {
        HomeActivity home = start(HomeActivity.class);
        settle();
        // One flag per Home row, Contributors at 6 included. A change in the number of rows breaks
        // these indexes.
        boolean[] banner = {true, false, false, true, true, false, false};
        for (int i = 0; i < banner.length; i++)
            assertEquals("row " + i, banner[i], homeRow(home, i).findViewById(R.id.category_new_banner).getVisibility() == View.VISIBLE);

        homeRow(home, 1).performClick();
        CategoryActivity category = follow(home, CategoryActivity.class);
        assertEquals("Soups & Stews", ((TextView) category.findViewById(R.id.category_title)).getText().toString());
        // Row 6, the last, is the Contributors row.
        homeRow(home, 6).performClick();
        follow(home, ContributorsActivity.class);
    }

    /** The nuts switch in the home settings hides nut-based recipes from counts, category lists, search and quick meals, and the emptied category; switching it off brings them back. */
    @Test
    public void hidingNutBasedRecipes() {
        HomeActivity home = start(HomeActivity.class);
        settle();
        ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // The settings dialog is kept, so the same switch can be turned off at the end.
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.nuts_switch).performClick();
        settle();
        RecyclerView categories = (RecyclerView) home.findViewById(R.id.pull_to_refresh_list_view);
        // Six rows instead of seven. Baked Desserts, with its single recipe, disappears. Soups &
        // Stews drops from 3 recipes to 2 and Fresh Salads from 2 to 1, compared with the counts
        // on the unfiltered list.
        assertEquals(Arrays.asList("Hearty Breakfasts", "Soups & Stews", "Pasta Dishes", "Fresh Salads", "Veggie Burgers",
                "Contributors"), texts(categories, R.id.category_title));
        assertEquals("2 Recipes", texts(categories, R.id.recipe_count).get(1));
        assertEquals("1 Recipes", texts(categories, R.id.recipe_count).get(3));

        // The opened category applies the same filter to its own recipe list.
        homeRow(home, 1).performClick();
        CategoryActivity soups = follow(home, CategoryActivity.class);
        assertEquals(Arrays.asList("Smoky Black Bean Soup", "Red Lentil Stew"),
                texts((RecyclerView) soups.findViewById(R.id.category_list_view), R.id.category_title));

        ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // follow already took the category's intent from Home, so the next activity Home started
        // is the search.
        SearchActivity search = follow(home, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_view)).setText("salad");
        settle();
        assertEquals(Arrays.asList("Lemony Chickpea Salad"), texts((RecyclerView) search.findViewById(R.id.search_list), R.id.title_recipe));
        // Quick meals are filtered too. The unfiltered list also has "Crunchy Kale Salad with
        // Walnuts", which is missing here.
        search.findViewById(R.id.quick_meals_pressable).performClick();
        settle();
        assertEquals(Arrays.asList("Lemony Chickpea Salad", "Roasted Red Pepper Sauce", "Smoky Black Bean Soup", "Spiced Oat Porridge"),
                texts((RecyclerView) search.findViewById(R.id.recent_quick_list), R.id.title_recipe));

        // A second tap on the same dialog's switch turns the filter off.
        settings.findViewById(R.id.nuts_switch).performClick();
        settle();
        // All 7 rows return, and Soups & Stews is back to 3.
        assertEquals(7, texts(categories, R.id.category_title).size());
        assertEquals("3 Recipes", texts(categories, R.id.recipe_count).get(1));
    }

    /** The texts of view {@code id} in the list's rows, in order (rows without such a view are skipped). */

    /** Robolectric draws no frames, so a pager's smooth scroll is run to its end here, as the next frame would. */
    private static void endScroll(ViewPager pager) {
        // The first settle moves the clock past the scroll's duration. computeScroll then lets the
        // pager read its scroller at that time, and the second settle runs whatever that posts.
        settle();
        pager.computeScroll();
        settle();
    }

    private static void pressMenuButton(Activity activity) {
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.action_bar);
        // Every ImageButton that is a direct child of the toolbar is clicked. This relies on the
        // navigation button being the only one, since the toolbar's action items sit inside its
        // menu view.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        settle();
    }

    /** Opens the drawer with the toolbar's menu button and taps the entry at {@code position} (0 is the logo header). */
    private static void chooseFromDrawer(Activity activity, int position) {
        pressMenuButton(activity);
        // The drawer is the content frame's first child and its list the drawer's second child, so
        // this lookup depends on the layout's child order.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        DrawerLayout drawer = (DrawerLayout) content.getChildAt(0);
        ListView list = (ListView) drawer.getChildAt(1);
        // Fails here if the menu button did not open the drawer.
        assertTrue(drawer.isDrawerOpen(list));
        // Laid out so the items exist as children. getChildAt(position) assumes the list is
        // unscrolled, with item 0 as its first child.
        list.measure(0, 0);
        list.layout(0, 0, 560, 1280);
        // performItemClick calls the list's item-click listener with the row, as a tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        settle();
    }

    private static Fragment page(HomeActivity home) {
        // The fragment currently in home_content, which is what a drawer choice replaces.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    private static View homeRow(HomeActivity home, int position) {
        // Scrolls to the position and lays the list out at the 720 by 1280 screen size, so that
        // the holder for that position is bound before it is looked up.
        RecyclerView list = (RecyclerView) home.findViewById(R.id.pull_to_refresh_list_view);
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
