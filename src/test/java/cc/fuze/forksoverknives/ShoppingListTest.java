/*
 * Tests the shopping list from both ends: the recipe screen's Ingredients tab, which adds items
 * and shows a count badge, and the home screen's list page, which has a by-aisle tab and a
 * by-recipe tab. Helpers lay a ListView out at 720×6000 so every row exists as a child, then turn
 * rows into strings: headers as "[title]", items as "quantity name", checked items with "✓ ".
 * page() switches tabs only when needed and picks the HeaderListView for tab 0 and the plain
 * ListView for tab 1, and rows() idles the main looper after layout so that row updates posted
 * during layout are applied before rows are read.
 */
package cc.fuze.forksoverknives;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.fuze.forksoverknives.fragment.ShoppingListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingListTest extends AppTest {

    /** Shopping list, recipe side: add one ingredient, add all, add a linked recipe's; the badge counts and opens the list. */
    @Test
    public void ingredientsTabAddsToListAndBadgeOpensIt() {
        // Recipe 3 has no linked recipes, so row 1 is its first ingredient, and adding it makes
        // the badge 1.
        RecipeActivity stew = ingredientsTab(start(RecipeActivity.class, recipe(3)));
        ingredientRow(stew, 1).findViewById(R.id.ingredient_pressable).performClick();
        assertEquals("1", badge(stew));
        // After "add all", the badge reads 5, not 6, so the ingredient added first is not counted
        // twice.
        ingredientRow(stew, 0).findViewById(R.id.add_all_pressable).performClick();
        assertEquals("5", badge(stew));

        RecipeActivity penne = ingredientsTab(start(RecipeActivity.class, recipe(6)));
        // "Add all" here brings up a dialog; its positive button also adds the linked recipe's
        // ingredients, raising the badge from 5 to 9.
        ingredientRow(penne, 0).findViewById(R.id.add_all_pressable).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        settle();
        assertEquals("9", badge(penne));

        penne.findViewById(R.id.slist_shortcut).performClick();
        HomeActivity home = follow(penne, HomeActivity.class);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof ShoppingListFragment);
        // The badge reads 9 while the by-aisle page shows eight item rows, so this page can merge
        // lines of the same ingredient.
        assertEquals(Arrays.asList("[Canned Goods]", "4 cups vegetable broth", "[Grains & Pasta]", "1 cup red lentils",
                "12 ounces whole-wheat penne", "[Produce]", "1 cup chopped onions", "4 cloves garlic", "1 lemon",
                "3 red bell peppers", "[Spices]", "1 teaspoon ground cumin"), aisleRows(home));
    }

    /** Issue 4: "remove all" on recipe B leaves recipe A's badge counting A's items only. */
    @Test
    public void removeAllOnOneRecipeLeavesTheOthersBadgeRight() {
        // An ActivityController is kept so recipe A can be paused, stopped and later restarted,
        // which start() does not allow.
        ActivityController<RecipeActivity> a = Robolectric.buildActivity(RecipeActivity.class, recipe(3)).setup();
        ingredientsTab(a.get());
        ingredientRow(a.get(), 0).findViewById(R.id.add_all_pressable).performClick();
        a.pause().stop();

        RecipeActivity b = ingredientsTab(start(RecipeActivity.class, recipe(4)));
        ingredientRow(b, 0).findViewById(R.id.add_all_pressable).performClick();
        // Nine is A's 5 items plus B's 4.
        assertEquals("9", badge(b));
        // Pressing "add all" a second time removes B's items again.
        ingredientRow(b, 0).findViewById(R.id.add_all_pressable).performClick();
        b.finish();

        // Restarting and resuming A makes it refresh its badge, which must count only A's 5 items.
        a.restart().resume();
        settle();
        assertEquals("5", badge(a.get()));
    }

    /** Shopping list page: by aisle the onion lines of recipes 3 and 4 are one row; check one off; add own items. */
    @Test
    public void shoppingListPageMergesChecksAndAddsOwnItems() {
        HomeActivity home = shoppingListOf(3, 4);
        // Lines are merged within an aisle: 1 cup + ½ cup of chopped onions gives "1½ cups", and 4
        // + 3 cups of broth gives "7 cups".
        assertEquals(Arrays.asList("[Canned Goods]", "2 cans black beans", "7 cups vegetable broth",
                "[Grains & Pasta]", "1 cup red lentils", "[Produce]", "1½ cups chopped onions", "2 cloves garlic",
                "[Spices]", "1 teaspoon ground cumin", "1 teaspoon smoked paprika"), aisleRows(home));

        // Row 6 is the onion line: rows 0 to 5 are the Canned Goods header, beans, broth, the
        // Grains header, lentils and the Produce header.
        rows(page(home, 0)).get(6).findViewById(R.id.slist_ingredient_pressable).performClick();
        settle();
        // The checked onion line moves below the unchecked garlic line within Produce.
        assertEquals(Arrays.asList("[Produce]", "2 cloves garlic", "✓ 1½ cups chopped onions"), aisleRows(home).subList(5, 8));

        toolbar(home).getMenu().performIdentifierAction(R.id.action_add, 0);
        EditText field = (EditText) home.findViewById(R.id.edit_text);
        Spinner aisles = (Spinner) home.findViewById(R.id.slist_spinner);
        field.setText("Oat milk");
        // "Produce" is found by its text, so the test does not depend on the spinner's order of
        // aisles.
        for (int i = 0; i < aisles.getCount(); i++)
            if (aisles.getItemAtPosition(i).equals("Produce"))
                aisles.setSelection(i);
        // IME_ACTION_GO submits the typed item, as the keyboard's Go key would.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
        assertEquals("Item added to list", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("[Produce]", "2 cloves garlic", "Oat milk", "✓ 1½ cups chopped onions"),
                aisleRows(home).subList(5, 9));

        // Submitting again with the field empty, after the previous add, gives the "type a name"
        // toast; the list stays at 11 rows plus "Oat milk", which is 12.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
        assertEquals("Please type ingredient name", ShadowToast.getTextOfLatestToast());
        assertEquals(12, aisleRows(home).size());
    }

    /** Shopping list page: remove an item, remove a recipe (by-recipe tab), clear checked only, clear all. */
    @Test
    public void shoppingListPageRemovesAndClears() {
        HomeActivity home = shoppingListOf(3, 4);
        // Row 1 of the by-aisle tab is "2 cans black beans"; a long press asks for confirmation
        // before removing it.
        rows(page(home, 0)).get(1).findViewById(R.id.slist_ingredient_pressable).performLongClick();
        confirm(R.id.dialog_positive_button);
        // Tapping a row on the by-recipe tab checks it, and checked items are listed after the
        // unchecked ones of their recipe, so "✓ 1 cup red lentils" ends its group.
        rows(page(home, 1)).get(4).findViewById(R.id.slist_ingredient_pressable).performClick();
        settle();
        assertEquals(Arrays.asList("[Red Lentil Stew]", "1 cup chopped onions", "2 cloves garlic", "1 teaspoon ground cumin",
                "4 cups vegetable broth", "✓ 1 cup red lentils", "[Smoky Black Bean Soup]", "½ cup chopped onions",
                "1 teaspoon smoked paprika", "3 cups vegetable broth"), recipeRows(home));

        // Row 6 is the second recipe's header; a long press on it, once confirmed, removes the
        // whole recipe and leaves the first recipe's header and its five items.
        rows(page(home, 1)).get(6).findViewById(R.id.open_linked).performLongClick();
        confirm(R.id.dialog_positive_button);
        assertEquals(6, recipeRows(home).size());

        // In the clear dialog, the positive button removes only the checked items, so the lentils
        // line goes.
        toolbar(home).getMenu().performIdentifierAction(R.id.action_clear_shopping_list, 0);
        confirm(R.id.dialog_positive_button);
        assertEquals(Arrays.asList("[Red Lentil Stew]", "1 cup chopped onions", "2 cloves garlic",
                "1 teaspoon ground cumin", "4 cups vegetable broth"), recipeRows(home));

        toolbar(home).getMenu().performIdentifierAction(R.id.action_clear_shopping_list, 0);
        // The neutral button removes everything, after which the empty-list view is shown.
        confirm(R.id.dialog_neutral_button);
        assertEquals(0, recipeRows(home).size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_shopping_list).getVisibility());
    }

    /** Adds all ingredients of each recipe on its Ingredients tab, then opens the list from the last badge. */
    private static HomeActivity shoppingListOf(long... recipes) {
        RecipeActivity activity = null;
        // Each recipe is opened on its Ingredients tab and row 0's "add all" is pressed, so the
        // list gets every ingredient of every recipe passed in.
        for (long id : recipes) {
            activity = ingredientsTab(start(RecipeActivity.class, recipe(id)));
            ingredientRow(activity, 0).findViewById(R.id.add_all_pressable).performClick();
        }
        // The list is opened from the last recipe's badge, so this helper expects at least one
        // recipe id.
        activity.findViewById(R.id.slist_shortcut).performClick();
        return follow(activity, HomeActivity.class);
    }

    private static Toolbar toolbar(HomeActivity home) {
        return (Toolbar) home.findViewById(R.id.action_bar);
    }

    private static void confirm(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    private static Intent recipe(long id) {
        return new Intent().putExtra("recipe_id", id);
    }

    /** Taps the recipe header's "Ingredients" tab. */
    private static RecipeActivity ingredientsTab(RecipeActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(1).performClick();
        settle();
        return activity;
    }

    /** Row of the Ingredients tab: 0 is the "add all" header, then linked recipes, then ingredients. */
    private static View ingredientRow(Activity activity, int position) {
        return childAt((ListView) activity.findViewById(R.id.ingredients_list), position);
    }

    private static String badge(Activity activity) {
        return ((TextView) activity.findViewById(R.id.slist_shortcut_count)).getText().toString();
    }

    private static View childAt(ListView list, int position) {
        // An exact 720×6000 measure and layout is tall enough to make every row a child, and
        // subtracting the first visible position turns an adapter position into a child index.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static ListView page(HomeActivity home, int tab) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // The tab is clicked only when it is not already showing.
        if (pager.getCurrentItem() != tab) {
            ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(tab).performClick();
            settle();
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Tab 0 is the HeaderListView, whose inner ListView holds the rows; tab 1 is the
            // pager's other, plain ListView.
            if (tab == 0 && page instanceof HeaderListView)
                return ((HeaderListView) page).getListView();
            if (tab == 1 && !(page instanceof HeaderListView))
                return (ListView) page;
        }
        // The error is thrown when neither page has been created in the pager.
        throw new AssertionError("no page " + tab);
    }

    /** All rows of a list, laid out at once (then posted row work, such as strike-throughs, runs). */
    private static List<View> rows(ListView list) {
        settle();
        childAt(list, 0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        // Idling the main looper after layout runs the row updates posted during layout, such as
        // the strike-through marks, before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    private static List<String> aisleRows(HomeActivity home) {
        return texts(rows(page(home, 0)), R.id.aisleName);
    }

    private static List<String> recipeRows(HomeActivity home) {
        return texts(rows(page(home, 1)), R.id.title_recipe);
    }

    /** Headers as "[title]", items as "quantity name", checked (struck through) items with "✓ ". */
    private static List<String> texts(List<View> rows, int headerTitle) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            TextView header = (TextView) row.findViewById(headerTitle);
            if (header != null) {
                texts.add("[" + header.getText() + "]");
                continue;
            }
            // Quantity and name are joined and trimmed, so an item added without a quantity, such
            // as "Oat milk", shows without a leading space.
            String item = (((TextView) row.findViewById(R.id.recipe_ingredient_quantity)).getText() + " "
                    + ((TextView) row.findViewById(R.id.recipe_ingredient)).getText()).trim();
            // A visible strike-through view marks a checked item, which is written with the "✓ "
            // prefix.
            texts.add((row.findViewById(R.id.strike_througth).getVisibility() == View.VISIBLE ? "✓ " : "") + item);
        }
        return texts;
    }
}
