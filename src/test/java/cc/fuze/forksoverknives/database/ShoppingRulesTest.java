/*
 * Checks how sample ingredient lines read, how a RecipeIngredient survives its string form, and
 * how shopping-list entries added through Preferences are grouped by aisle in DataManager. Lines
 * are looked up by recipe id and ingredient-line id. The by-aisle test reads DataManager's list
 * right after the adds, so it expects those calls to update that list at once; after a check it
 * calls reloadShoppingLists before reading again.
 */
package cc.fuze.forksoverknives.database;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.fuze.forksoverknives.AppTest;
import cc.fuze.forksoverknives.util.DataManager;
import cc.fuze.forksoverknives.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingRulesTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Ingredient line {@code id} (ingredientrecipe.id) of sample recipe {@code recipe}. */
    private RecipeIngredient line(long recipe, String id) {
        // Each ingredientrecipe id is compared as a string; a missing id fails the test with
        // AssertionError instead of giving null.
        for (RecipeIngredient ri : RecipeDatabase.getInstance(context).getRecipeIngredients(recipe))
            if (ri.getId().equals(id)) return ri;
        throw new AssertionError("no line " + id);
    }

    private static String show(RecipeIngredient ri) {
        // The bar separates quantity from name, so an item with no quantity, such as salt, shows
        // as a leading bar.
        return ri.getQuantity() + "|" + ri.getIngredientName();
    }

    @Test
    public void quantitiesShowFractionsRangesAndPluralUnits() {
        // Expected forms: a whole or fractional amount with cup made plural above one, a spaced
        // range, a bare count with no unit, and no quantity at all.
        assertEquals(Arrays.asList("1 cup|chopped onions", "1½ cups|water", "½ cup|chopped onions",
                        "1 - 2|small onions", "1|ripe banana", "|salt"),
                Arrays.asList(show(line(3, "31")), show(line(2, "22")), show(line(4, "41")),
                        show(line(10, "102")), show(line(1, "14")), show(line(5, "54"))));
    }

    @Test
    public void stringFormRoundTripsAndRefusesBadInput() {
        // turnString takes a context but fromString does not; the round trip must keep id,
        // quantity, name and aisle.
        RecipeIngredient back = RecipeIngredient.fromString(line(10, "102").turnString(context));
        assertEquals("102 1 - 2|small onions Produce", back.getId() + " " + show(back) + " " + back.getAisleName());
        // An item built from just a name and an aisle must come back marked custom.
        RecipeIngredient own = RecipeIngredient.fromString(new RecipeIngredient("tofu", "Deli").turnString(context));
        assertTrue(own.isCustom());
        assertEquals("tofu Deli", own.getIngredientName() + " " + own.getAisleName());
        // Empty, non-Base64 and null input each give null rather than throwing.
        assertNull(RecipeIngredient.fromString(""));
        assertNull(RecipeIngredient.fromString("not base64 %%"));
        assertNull(RecipeIngredient.fromString(null));
    }

    /** The by-aisle rows, as "quantity name", checked rows marked with "+". */
    private static List<String> byAisle() {
        List<String> rows = new ArrayList<>();
        for (List<ShoppingItem> aisle : DataManager.getInstance().getByAisleList())
            for (ShoppingItem item : aisle)
                rows.add(item.getAisleName() + ": " + (item.getQuantity() + " " + item.getName()).trim()
                        + (item.isChecked() ? " +" : ""));
        return rows;
    }

    /** Same ingredient and unit merge and sum; other units, checked against unchecked, and own items never merge. */
    @Test
    public void byAisleMergesOnlyLikeLines() {
        // The same half-cup line is added now and checked later, so the check targets the entry it
        // added.
        RecipeIngredient half = line(4, "41");
        Preferences.addToShoppingList(context, line(3, "31"));
        Preferences.addToShoppingList(context, half);
        Preferences.addToShoppingList(context, line(10, "102"));
        // Two own items with the same name are added 5 ms apart in shadow-looper time; since own
        // items are keyed by time, both rows are expected to stay.
        for (int i = 0; i < 2; i++) {
            Preferences.addToShoppingList(context, new RecipeIngredient("tofu", "Produce"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)); // own items are keyed by time
        }
        // 1 cup and ½ cup of chopped onions sum to 1½ cups; the small onions are another
        // ingredient and stay apart; the two tofu rows never merge.
        assertEquals(Arrays.asList("Produce: 1½ cups chopped onions", "Produce: 1 - 2 small onions",
                "Produce: tofu", "Produce: tofu"), byAisle());

        // Once checked, the half cup splits off from the unchecked cup and is expected last in the
        // aisle, marked with +.
        Preferences.checkIngredient(context, half);
        Preferences.reloadShoppingLists(context);
        assertEquals(Arrays.asList("Produce: 1 cup chopped onions", "Produce: 1 - 2 small onions",
                "Produce: tofu", "Produce: tofu", "Produce: ½ cup chopped onions +"), byAisle());
    }
}
