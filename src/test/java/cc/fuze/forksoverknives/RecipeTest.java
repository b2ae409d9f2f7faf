/*
 * Exercises the category and recipe screens. It covers a category's header and rows, a recipe's
 * summary and tabs, the method steps with linked recipes, the chef screen, landscape layout and
 * the note editor. Robolectric's WebView never finishes a page, so pageLoaded calls the
 * WebViewClient's onPageFinished by hand before a recipe's content is checked. rowAt and
 * clickGroup lay out the ExpandableListView at the 720 by 1280 screen and tap rows through
 * performItemClick, so expanding and collapsing go through the list's own group-click handling.
 */
package cc.fuze.forksoverknives;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cc.fuze.forksoverknives.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecipeTest extends AppTest {

    /** A category shows its icon, count and recipe rows; a row opens its recipe and loses its "new" banner. */
    @Test
    public void categoryRowOpensRecipe() {
        // Category 1 holds the two breakfast recipes that Home counts.
        CategoryActivity category = start(CategoryActivity.class, new Intent().putExtra("category_id", 1L));
        settle();
        assertEquals(R.drawable.breakfasts_icon,
                shadowOf(((ImageView) category.findViewById(R.id.category_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("2 Recipes", text(category, R.id.category_recipes_counter));
        View row = row((RecyclerView) category.findViewById(R.id.category_list_view), 0);
        assertEquals("Whole-Wheat Blueberry Pancakes", ((TextView) row.findViewById(R.id.category_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.recipe_new_banner).getVisibility());
        // The banner must be gone right after the tap, before the recipe activity is followed.
        row.findViewById(R.id.category_pressable).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.recipe_new_banner).getVisibility());
        RecipeActivity recipe = follow(category, RecipeActivity.class);
        assertEquals("Whole-Wheat Blueberry Pancakes", text(recipe, R.id.recipe_title));
    }

    /** A recipe shows its summary; the tabs switch to ingredients and method; steps open one at a time; the linked recipe and the chef open; landscape shows the step pager. */
    @Test
    public void recipeTabsStepsLinksAndLandscape() {
        // The controller is kept so the configuration can be changed on this same activity later.
        // The extras match those openRecipe passes.
        ActivityController<RecipeActivity> controller = Robolectric.buildActivity(RecipeActivity.class,
                new Intent().putExtra("recipe_id", 6L).putExtra("from_categories", true)).setup();
        RecipeActivity recipe = controller.get();
        pageLoaded(recipe);
        assertEquals("Penne with Roasted Pepper Sauce", text(recipe, R.id.recipe_title));
        assertEquals("Maya Torres", text(recipe, R.id.recipe_chief));
        assertEquals("Serves 4", text(recipe, R.id.recipe_serves));
        assertEquals("10 min", text(recipe, R.id.recipe_time));
        assertEquals(View.VISIBLE, recipe.findViewById(R.id.summary_bar).getVisibility());
        // getLastLoadDataWithBaseURL keeps the HTML handed to the WebView, so the description is
        // checked as text.
        assertTrue(shadowOf((WebView) recipe.findViewById(R.id.recipe_description)).getLastLoadDataWithBaseURL().data
                .contains("smoky red pepper sauce"));

        ViewGroup tabs = (ViewGroup) recipe.findViewById(R.id.sliding_tabs);
        // Tab children are 0 summary, 1 ingredients and 2 method. Each tap hides the previous
        // tab's view.
        tabs.getChildAt(1).performClick();
        assertEquals(View.GONE, recipe.findViewById(R.id.recipe_summary).getVisibility());
        assertEquals(View.VISIBLE, recipe.findViewById(R.id.ingredients_list).getVisibility());
        tabs.getChildAt(2).performClick();
        settle();
        assertEquals(View.GONE, recipe.findViewById(R.id.ingredients_list).getVisibility());
        ExpandableListView method = (ExpandableListView) recipe.findViewById(R.id.notifying_list_view);
        // Four steps, the same count the landscape step pager must show below.
        assertEquals(4, method.getExpandableListAdapter().getGroupCount());
        clickGroup(method, 1);
        assertTrue(method.isGroupExpanded(1));
        // Opening group 2 while group 1 is expanded collapses group 1, so only one step is open at
        // a time.
        clickGroup(method, 2);
        assertFalse(method.isGroupExpanded(1));
        assertTrue(method.isGroupExpanded(2));
        // With only group 2 expanded, its first child sits at flat position 3: groups 0, 1 and 2
        // come first. That child exists only because group 2 is open.
        assertEquals("whole-wheat penne", ((TextView) rowAt(method, ExpandableListView.getPackedPositionForChild(2, 0))
                .findViewById(R.id.step_ingredient)).getText().toString());

        // Group 0's row links to recipe 7. The intent is read without being followed, and the
        // default of 0 makes a missing extra fail the check.
        rowAt(method, ExpandableListView.getPackedPositionForGroup(0)).findViewById(R.id.open_linked).performClick();
        assertEquals(7L, shadowOf(recipe).getNextStartedActivity().getLongExtra("recipe_id", 0));
        recipe.findViewById(R.id.recipe_chief).performClick();
        // The line above already took the linked recipe's intent, so follow here gets the chef
        // screen.
        assertEquals(1L, follow(recipe, ChefActivity.class).getIntent().getLongExtra("chef_id", 0));

        // "+land" adds landscape to the existing qualifiers, and configurationChange applies it
        // through the controller.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        settle();
        assertEquals(View.VISIBLE, ((View) recipe.findViewById(R.id.recipe_steps).getParent()).getVisibility());
        assertEquals(4, ((ViewPager) recipe.findViewById(R.id.recipe_steps)).getAdapter().getCount());
        assertEquals("Maya Torres", text(recipe, R.id.landscape_recipe_author));
    }

    /** The note button opens the editor with the saved note; back saves what was typed and the icon shows a note exists. */
    @Test
    public void noteIsSavedOnBack() throws InterruptedException {
        RecipeActivity recipe = openRecipe(3);
        recipe.findViewById(R.id.recipe_note).performClick();
        settle();
        assertEquals(View.VISIBLE, recipe.findViewById(R.id.recipe_note_screen).getVisibility());
        ((EditText) recipe.findViewById(R.id.edit_text)).setText("Use yellow lentils");
        // 1500 ms leaves 700 ms of margin over the 800 ms lock.
        Thread.sleep(1500); // back is locked for 800 ms while the editor slides in
        recipe.onBackPressed();
        settle();
        // Back closes the editor, not the activity.
        assertFalse(recipe.isFinishing());
        assertEquals(View.INVISIBLE, recipe.findViewById(R.id.recipe_note_screen).getVisibility());
        // The note is stored under recipe id 3.
        assertEquals("Use yellow lentils", Preferences.getNote(recipe, 3));
        assertEquals(R.drawable.button_recipe_note_filled, noteIcon(recipe));

        // A new activity for the same recipe shows the note, so it outlived the first instance.
        RecipeActivity again = openRecipe(3);
        assertEquals(R.drawable.button_recipe_note_filled, noteIcon(again));
        again.findViewById(R.id.recipe_note).performClick();
        settle();
        assertEquals("Use yellow lentils", text(again, R.id.edit_text));
    }

    private static RecipeActivity openRecipe(long id) {
        RecipeActivity recipe = start(RecipeActivity.class, new Intent().putExtra("recipe_id", id).putExtra("from_categories", true));
        pageLoaded(recipe);
        return recipe;
    }

    private static int noteIcon(RecipeActivity recipe) {
        return shadowOf(((ImageView) recipe.findViewById(R.id.recipe_note_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Robolectric's WebView loads nothing: this plays the engine's part and reports the description page loaded. */
    private static void pageLoaded(RecipeActivity recipe) {
        WebView description = (WebView) recipe.findViewById(R.id.recipe_description);
        // The client registered by the activity receives the call, so whatever it does when the
        // page finishes runs here before settle.
        shadowOf(description).getWebViewClient().onPageFinished(description, "file:///android_asset/");
        settle();
    }

    /** Lays the list out and returns the row at the packed position. */
    private static View rowAt(ExpandableListView list, long packedPosition) {
        // The flat position counts the children of expanded groups. setSelection brings it into
        // view, and after layout its child index is the flat position minus the first visible one.
        int position = list.getFlatListPosition(packedPosition);
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row of {@code group}. */
    private static void clickGroup(ExpandableListView list, int group) {
        View row = rowAt(list, ExpandableListView.getPackedPositionForGroup(group));
        // The position is recomputed from the laid-out view before the tap, so the click reaches
        // the group-click handling for that row.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }
}
