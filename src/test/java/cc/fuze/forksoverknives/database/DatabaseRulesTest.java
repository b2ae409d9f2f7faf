/*
 * Checks recipe-database rules against the sample data: which recipe ids pass the filter SQL
 * fragment as the nuts and gluten switches change, how a recipe's quantity line reads, and when a
 * recipe counts as new. The filter check takes only the fragment from RecipeDatabase and runs it
 * on the database file over its own read-only connection, so it tests just the SQL text. Switches
 * set through Preferences stay set for the rest of a test method, so each filter assertion depends
 * on the switches set before it.
 */
package cc.fuze.forksoverknives.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.fuze.forksoverknives.AppTest;
import cc.fuze.forksoverknives.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseRulesTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Ids of the recipes the filter fragment lets through, run on the app's own database file. */
    private List<Long> ids(boolean addCategory) {
        String filter = RecipeDatabase.getInstance(context).getFilters(addCategory);
        // If no file is at this hand-built path, openDatabase throws and the test fails instead of
        // returning an empty list.
        SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/" + context.getPackageName()
                + "/databases/db.sqlite", null, SQLiteDatabase.OPEN_READONLY);
        List<Long> ids = new ArrayList<>();
        // WHERE 1 is always true, so the fragment must be empty or begin with a connector such as
        // AND for the SQL to stay valid; ORDER BY id makes the result comparable with the sorted
        // expected lists.
        try (Cursor c = db.rawQuery("SELECT id FROM recipe WHERE 1" + filter + " ORDER BY id", null)) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        } finally {
            // Try-with-resources closes the cursor first, then this finally closes the connection,
            // even when the query throws.
            db.close();
        }
        return ids;
    }

    private static List<Long> list(long... ids) {
        List<Long> l = new ArrayList<>();
        for (long id : ids) l.add(id);
        return l;
    }

    @Test
    public void filtersFollowTheSwitchesAndTheCategoryPart() {
        // With both switches at their defaults, adding the category part drops only ids 13 and 14.
        assertEquals(list(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), ids(true));
        assertEquals(list(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), ids(false));
        Preferences.setNutsHidden(context, true);
        // Hiding nuts drops 5, 8 and 12 from the category-filtered ids.
        assertEquals(list(1, 2, 3, 4, 6, 7, 9, 10, 11), ids(true));
        Preferences.setGlutenHidden(context, true);
        // With both switches on and no category part, 2, 5, 6, 8, 10, 12 and 14 are dropped from 1
        // to 14.
        assertEquals(list(1, 3, 4, 7, 9, 11, 13), ids(false));
        Preferences.setNutsHidden(context, false);
        // Gluten alone drops 2, 6 and 10 here, so 5, 8 and 12 come back once nuts are shown again.
        assertEquals(list(1, 3, 4, 5, 7, 8, 9, 11, 12), ids(true));
    }

    @Test
    public void recipeQuantityReadsServesOrMakesRangeAndFinalWord() {
        RecipeDatabase db = RecipeDatabase.getInstance(context);
        // Each quantity is expected to read Serves or Makes, then an amount or a range with a
        // spaced dash, then an optional final word such as pancakes or cups.
        assertEquals(Arrays.asList("Serves 4 - 6", "Makes 10 - 12 pancakes", "Makes 2 cups"),
                Arrays.asList(db.getRecipe(3).getQuantity(), db.getRecipe(2).getQuantity(), db.getRecipe(7).getQuantity()));
    }

    /** New: created within the last 14 days and not yet opened. */
    @Test
    public void newUntilFourteenDaysOldOrOpened() {
        RecipeDatabase db = RecipeDatabase.getInstance(context);
        // Recipe 2 must be new from its stored date; the overload with the unseen id 99 tests the
        // boundary: 13 days ago is still new, 14 days ago is not.
        assertTrue(Preferences.isNew(context, db.getRecipe(2)));
        assertTrue(Preferences.isNew(context, 99, LocalDate.now().minusDays(13).toString()));
        assertFalse(Preferences.isNew(context, 99, LocalDate.now().minusDays(14).toString()));
        // Being opened is recorded per id, so marking 2 makes 2 not new while 8 stays new.
        Preferences.markNotNew(context, 2);
        assertFalse(Preferences.isNew(context, db.getRecipe(2)));
        assertTrue(Preferences.isNew(context, db.getRecipe(8)));
    }
}
