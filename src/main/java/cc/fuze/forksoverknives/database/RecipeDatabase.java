/*
 * Serves the app's recipe content from a prebuilt SQLite file rather than a schema the helper
 * builds itself. The first getInstance call copies the bundled asset into the app's databases
 * directory if it is absent, then opens that file directly into myDataBase. Every query goes
 * through myDataBase. Query methods format SQL strings, walk Cursor rows into Category, Recipe,
 * Chef, Step, RecipeIngredient, Ingredient and Story objects, and often append getFilters() so the
 * user's nut and gluten preferences, plus the exclusion of categories 16 and 18, narrow the rows.
 * replaceDatabase discards the shared instance before overwriting the file, so the next
 * getInstance reopens the new data. Query errors are printed and turned into null, a fallback
 * value or the list built so far, never thrown.
 */
package cc.fuze.forksoverknives.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import cc.fuze.forksoverknives.util.Preferences;
import cc.fuze.forksoverknives.util.SearchHeaderController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class RecipeDatabase extends SQLiteOpenHelper {

    /**
     * Shared helper built lazily by getInstance and set back to null by forceClose, so the
     * getInstance call after a replace constructs a fresh helper that copies and opens the file
     * again.
     */
    public static RecipeDatabase instance = null;

    /**
     * Serves as the helper's database name, the asset file name copied on first run and the file
     * name written under both the internal and external paths.
     */
    private static String DB_NAME = "db.sqlite";
    private static String TAG = "DATABASE";

    /**
     * Handle opened by openDataBase on the copied file and used by every query method. close sets
     * it to null, so a query on a closed instance throws inside its try block and returns its
     * empty or null result.
     */
    private SQLiteDatabase myDataBase;
    /**
     * Set only after openDataBase() opens the internal or external file. getCategories() and
     * getStories() poll it before querying.
     */
    private boolean ready = false;

    /**
     * Kept for the instance's whole life to read preferences, resolve the package-based paths and
     * open the bundled asset.
     */
    private final Context context;

    /**
     * Table names spliced into formatted queries. A few queries write recipe, chef or ingredient
     * literally, so renaming a table means changing those strings too.
     */
    public static String CATEGORY_TABLE = "category";
    public static String RECIPE_TABLE = "recipe";
    public static String STEP_TABLE = "step";
    public static String CHEF_TABLE = "chef";
    public static String UNIT_TABLE = "unit";
    public static String FAQ_TABLE = "faq";
    public static String AISLE_TABLE = "aisle";
    public static String STORY_TABLE = "testimonial";
    public static String INGREDIENT_TABLE = "ingredient";
    public static String RECIPE_ING_TABLE = "ingredientrecipe";

    /**
     * Handed to SQLiteOpenHelper. The helper compares it with the stored version only when its own
     * getWritableDatabase runs, and here that call is made only by createDataBase.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Runs init before returning, so getInstance hands out an already opened database. init's
     * false result on IOException is ignored here, but an Error from a failed asset copy or a
     * runtime SQLException propagates out of the constructor.
     */
    private RecipeDatabase(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;
        init();
    }

    /**
     * Lazy creation without locking. The Context from the first call is the one kept until
     * forceClose clears the instance.
     */
    public static RecipeDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new RecipeDatabase(context);
        }

        return instance;
    }

    /**
     * Default used by most list queries: category exclusion plus preference filters.
     */
    public String getFilters() {
        return getFilters(true);
    }

    /**
     * Builds a suffix that always starts with " AND" when non-empty, so callers must place it
     * after an existing WHERE condition. With addCategory true, nuts hidden and gluten shown, it
     * returns " AND category_id NOT LIKE 16 AND category_id NOT LIKE 18 AND nut_based=0". With
     * addCategory false and both preferences off, it returns "".
     */
    public String getFilters(boolean addCategory)
    {
        String extraFilter = "";
        if(addCategory)
        {
            // LIKE without wildcards compares the text forms, so each NOT LIKE drops rows whose
            // category_id is exactly 16 or 18.
            extraFilter = " AND category_id NOT LIKE 16 AND category_id NOT LIKE 18";
        }
        if (Preferences.isNutsHidden(context)) {
            extraFilter += " AND nut_based=0";
        }
        if (Preferences.isGlutenHidden(context)) {
            extraFilter += " AND gluten_based=0";
        }
        return extraFilter;
    }

    /**
     * Returns one category with two counts attached: how many of its recipes pass getFilters(),
     * and how many of those Preferences.isNew reports as new. Returns null when the id has no row
     * or a query throws.
     */
    public Category getCategory(long id) {

        // "order" is quoted because ORDER is an SQL keyword; the same quoting appears in every
        // query that sorts by that column.
        String select = String.format("SELECT * FROM %s WHERE id=%d ORDER BY \"order\",name LIMIT 1",
                CATEGORY_TABLE, id);

        Cursor cursor = null;

        try {
            cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                Category category = new Category(context, cursor);

                // Because getFilters() also excludes categories 16 and 18, asking for either of
                // those ids gives a category whose count is 0.
                Cursor cursorCount = myDataBase.rawQuery("select id, date_created from " + RECIPE_TABLE
                        + " where category_id=" + category.getId() + getFilters(), null);

                int newCount = 0;
                if (cursorCount.moveToFirst()) {
                    do {
                        long recipeId = cursorCount.getLong(cursorCount.getColumnIndex("id"));
                        String recipeDate = cursorCount.getString(cursorCount.getColumnIndex("date_created"));
                        if (Preferences.isNew(context, recipeId, recipeDate)) {
                            newCount += 1;
                        }
                    } while (cursorCount.moveToNext());
                }

                // getCount is the total row count of the filtered recipe query, independent of
                // where the loop left the cursor.
                category.setCount(cursorCount.getCount());
                category.setNewCount(newCount);
                cursorCount.close();
                cursor.close();

                return category;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the id matched no row or an exception was printed; the matched path already
        // closed its cursors and returned.
        if (cursor != null)
            cursor.close();

        return null;
    }

    /**
     * Lists every category except 16 and 18 in "order", each with filtered and new counts, and
     * keeps only those with at least one recipe passing getFilters().
     */
    public ArrayList<Category> getCategories() {

        ArrayList<Category> categories = new ArrayList<Category>();

        String select = String.format("SELECT * FROM %s WHERE id NOT LIKE 16 AND id NOT LIKE 18 ORDER BY \"order\"", CATEGORY_TABLE);

        Cursor cursor = null;

        try {
            // Polls up to 100 times at 100 ms, about 10 s, for openDataBase to set ready, then
            // queries anyway. If no database ever opened, the query throws, the exception is
            // printed and an empty list comes back.
            for (int i = 0; i < 100 && !ready; i++) {
                Thread.sleep(100);
            }

            cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    Category category = new Category(context, cursor);

                    Cursor cursorCount = myDataBase.rawQuery("select id, date_created from " + RECIPE_TABLE
                            + " where category_id=" + category.getId() + getFilters(), null);

                    int newCount = 0;
                    if (cursorCount.moveToFirst()) {
                        do {
                            long recipeId = cursorCount.getLong(cursorCount.getColumnIndex("id"));
                            String recipeDate = cursorCount.getString(cursorCount.getColumnIndex("date_created"));
                            if (Preferences.isNew(context, recipeId, recipeDate)) {
                                newCount += 1;
                            }
                        } while (cursorCount.moveToNext());
                    }

                    category.setCount(cursorCount.getCount());
                    cursorCount.close();

                    category.setNewCount(newCount);

                    // Drops categories whose filtered count is 0. For example, a category whose
                    // recipes are all nut based disappears while nuts are hidden.
                    if (category != null && category.getCount() > 0)
                        categories.add(category);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        return categories;
    }

    /**
     * Passes true, which getRecipe(long, boolean) inverts to getFilters(false). This form
     * therefore applies only the nut and gluten preferences, so a recipe in category 16 or 18 can
     * still be returned.
     */
    public Recipe getRecipe(long id) {
        return getRecipe(id, true);
    }

    /**
     * addCategory is negated before reaching getFilters, so false here is the case that excludes
     * categories 16 and 18. Returns null when the id is missing, is filtered out or a query
     * throws.
     */
    public Recipe getRecipe(long id, boolean addCategory) {

        String select = String.format("SELECT * FROM %s WHERE id=%d %s",
                RECIPE_TABLE, id, getFilters(!addCategory));

        try {
            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                Recipe recipe = new Recipe(cursor);
                cursor.close();

                return recipe;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs a full SELECT over recipe rows and maps each row through Recipe's cursor constructor.
     * On an exception it returns the recipes read before the failure, and the cursor is not closed
     * on that path.
     */
    private ArrayList<Recipe> getRecipes(String select) {

        ArrayList<Recipe> recipes = new ArrayList<Recipe>();

        try {

            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    Recipe recipe = new Recipe(cursor);
                    if (recipe != null)
                        recipes.add(recipe);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return recipes;
    }

    /**
     * One category's recipes that pass getFilters(), newest date_created first.
     */
    public ArrayList<Recipe> getRecipes(long categoryId) {
        String select = String.format("SELECT * FROM %s WHERE category_id=%d %s ORDER BY date_created DESC",
                RECIPE_TABLE, categoryId, getFilters());

        return getRecipes(select);
    }

    /**
     * NOT LIKE 0 keeps any quick_meal value whose text form is not "0".
     */
    public ArrayList<Recipe> getQuickMeals() {
        String select = String.format("SELECT * FROM %s WHERE quick_meal NOT LIKE 0 %s ORDER BY date_created DESC",
                RECIPE_TABLE, getFilters());

        return getRecipes(select);
    }

    /**
     * WHERE 1 is always true; it gives getFilters()' leading AND something to attach to and keeps
     * the SQL valid when the filter string is empty.
     */
    public ArrayList<Recipe> getRecentlyAdded() {
        String select = String.format("SELECT * FROM %s WHERE 1 %s ORDER BY date_created DESC",
                RECIPE_TABLE, getFilters());

        return getRecipes(select);
    }

    /**
     * Every space-separated word must appear in the title. "bean soup" becomes title like '%bean%'
     * AND title like '%soup%'. An empty or blank string returns an empty list without querying.
     */
    public ArrayList<Recipe> searchOnRecipes(String title) {
        if (title.trim().isEmpty())
            return new ArrayList<Recipe>();

        // single quotes are doubled so the tokens stay inside the SQL string literals
        StringTokenizer st = new StringTokenizer(title, " ");
        // The blank check above guarantees at least one token, since trim removes every character
        // up to the space and any remaining character belongs to a token. Without that check
        // nextToken would throw NoSuchElementException.
        String filter = "title like '%" + st.nextToken().replace("'", "''") + "%'";
        while (st.hasMoreTokens()) {
            filter = filter + " AND title like '%" + st.nextToken().replace("'", "''") + "%'";
        }

        // getFilters() follows the title conditions. There is no ORDER BY, so results come in the
        // table's row order.
        String select = "SELECT * FROM recipe WHERE " + filter + getFilters();

        return getRecipes(select);
    }

    /**
     * Finds chefs whose name contains every space-separated word and returns all of their recipes,
     * one chef after another. getChefRecipes excludes categories 16 and 18 but does not apply the
     * nut or gluten preferences.
     */
    public ArrayList<Recipe> searchOnChefs(String name) {

        ArrayList<Recipe> recipes = new ArrayList<Recipe>();

        if (name.trim().isEmpty())
            return recipes;

        StringTokenizer st = new StringTokenizer(name, " ");
        String filter = "name like '%" + st.nextToken().replace("'", "''") + "%'";
        while (st.hasMoreTokens()) {
            filter = filter + " AND name like '%" + st.nextToken().replace("'", "''") + "%'";
        }

        String select = "SELECT id, name FROM chef WHERE " + filter;

        try {

            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {

                do {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));

                    recipes.addAll(getChefRecipes(id));

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return recipes;
    }

    /**
     * Collects recipes for each searchable ingredient whose name contains every word, one
     * ingredient after another. Each ingredient's recipes come from getRecipeWithIngredient, so
     * the preference filters and the category 16 and 18 exclusion apply.
     */
    public ArrayList<Recipe> searchOnIngredients(String name) {

        ArrayList<Recipe> recipes = new ArrayList<Recipe>();

        if (name.trim().isEmpty())
            return recipes;

        StringTokenizer st = new StringTokenizer(name, " ");
        // The filter starts with AND because it follows the fixed searchable == 1 condition. This
        // differs from the chef and title searches, which begin their filter without AND.
        String filter = "AND name like '%" + st.nextToken().replace("'", "''") + "%'";
        while (st.hasMoreTokens()) {
            filter = filter + " AND name like '%" + st.nextToken().replace("'", "''") + "%'";
        }

        String select = "SELECT id, name FROM ingredient WHERE searchable == 1 " + filter;

        try {

            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));

                    ArrayList<Recipe> list = getRecipeWithIngredient(id);
                    if (!list.isEmpty())
                        recipes.addAll(list);

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return recipes;
    }

    /**
     * Stores the id and name of the first chef matching every word, but only while the controller
     * has no chef yet. An earlier match is never overwritten, and the chef is recorded even if
     * they have no recipes.
     */
    public void searchOnChefs(String name, SearchHeaderController controller) {

        if (name.trim().isEmpty())
            return;

        StringTokenizer st = new StringTokenizer(name, " ");
        String filter = "name like '%" + st.nextToken().replace("'", "''") + "%'";
        while (st.hasMoreTokens()) {
            filter = filter + " AND name like '%" + st.nextToken().replace("'", "''") + "%'";
        }

        String select = "SELECT id, name FROM chef WHERE " + filter + " LIMIT 1";

        try {

            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("id"));

                if (controller.getLastChef() == null) {
                    controller.setLastChefId(id);
                    controller.setLastChef(cursor.getString(cursor.getColumnIndex("name")));
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks up to five matching searchable ingredients and records those that appear in at least
     * one recipe surviving getRecipeWithIngredient's filters. Slot 2 is filled before slot 1. If
     * the controller already holds an ingredient in slot 2, the first qualifying match goes to
     * slot 1 and the next one ends the loop.
     */
    public void searchOnIngredients(String name, SearchHeaderController controller) {
        if (name.trim().isEmpty())
            return;

        StringTokenizer st = new StringTokenizer(name, " ");
        String filter = "AND name like '%" + st.nextToken().replace("'", "''") + "%'";
        while (st.hasMoreTokens()) {
            filter = filter + " AND name like '%" + st.nextToken().replace("'", "''") + "%'";
        }

        String select = "SELECT id, name FROM ingredient WHERE searchable == 1 " + filter + " LIMIT 5";

        try {
            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    ArrayList<Recipe> list = getRecipeWithIngredient(id);
                    if (!list.isEmpty()) {

                        if (controller.getLastIngredient2() == null) {
                            controller.setLastIngredientId2(id);
                            controller.setLastIngredient2(cursor.getString(cursor.getColumnIndex("name")));
                        } else if (controller.getLastIngredient1() == null) {
                            controller.setLastIngredientId1(id);
                            controller.setLastIngredient1(cursor.getString(cursor.getColumnIndex("name")));
                        } else {
                            // Both slots are taken, so the loop stops without running
                            // getRecipeWithIngredient on the remaining ingredients.
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A chef's recipes, newest first, with categories 16 and 18 excluded inline. The nut and
     * gluten preferences are not applied here, unlike getRecipes(long).
     */
    public ArrayList<Recipe> getChefRecipes(long chefId) {

        ArrayList<Recipe> recipes = new ArrayList<Recipe>();

        String select = String.format("SELECT * FROM %s WHERE chef_id=%d AND category_id NOT LIKE 16 AND category_id NOT LIKE 18 ORDER BY date_created DESC",
                RECIPE_TABLE, chefId);

        try {

            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    Recipe recipe = new Recipe(cursor);
                    if (recipe != null)
                        recipes.add(recipe);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return recipes;
    }

    /**
     * A recipe's steps in their "order" column sequence; an exception returns the steps read so
     * far.
     */
    public ArrayList<Step> getSteps(long recipeId) {

        ArrayList<Step> steps = new ArrayList<Step>();

        String select = String.format("SELECT * FROM %s WHERE recipe_id=%d  ORDER BY \"order\"",
                STEP_TABLE, recipeId);

        try {
            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {

                do {
                    Step step = new Step(cursor);
                    if (step != null)
                        steps.add(step);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return steps;
    }

    /**
     * Follows each step of the recipe that carries a linked recipe id, in step order. Each target
     * is loaded through getRecipe(id, false), which applies the category exclusion and the
     * preferences; targets that come back null are left out.
     */
    public ArrayList<Recipe> getLinkedRecipes(long recipeId) {

        ArrayList<Recipe> linkedRecipes = new ArrayList<Recipe>();

        String select = String.format("SELECT recipe_linked_id FROM %s WHERE recipe_id=%d AND recipe_linked_id NOT LIKE \"\" ORDER BY \"order\"",
                STEP_TABLE, recipeId);

        try {
            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {

                do {
                    long linkedRecipeId = cursor.getLong(cursor.getColumnIndex("recipe_linked_id"));

                    Recipe recipe = getRecipe(linkedRecipeId, false);
                    if (recipe != null) {
                        linkedRecipes.add(recipe);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return linkedRecipes;
    }

    /**
     * Falls back to a readable placeholder instead of null. For id 7 with no chef row, or a failed
     * query, it returns "Unknown (Id = 7)".
     */
    public String getChefName(long id) {
        String select = String.format("SELECT * FROM %s WHERE id=%d",
                CHEF_TABLE, id);

        try {

            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));

                cursor.close();

                return name;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "Unknown (Id = " + id + ")";
    }

    /**
     * Returns null when the chef id has no row or the query throws.
     */
    public Chef getChef(long id) {
        String select = String.format("SELECT * FROM %s WHERE id=%d",
                CHEF_TABLE, id);

        try {

            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                Chef chef = new Chef(cursor);

                cursor.close();

                return chef;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Chefs in ascending "order" that have at least one recipe. The count covers all of the chef's
     * recipes, without getFilters(), so it can exceed what getChefRecipes returns.
     */
    public ArrayList<Chef> getChefs() {

        ArrayList<Chef> chefs = new ArrayList<Chef>();

        String select = String.format("SELECT * FROM %s ORDER BY \"order\" ASC", CHEF_TABLE);

        Cursor cursor = null;

        try {

            cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    Chef chef = new Chef(cursor);

                    select = "select count ( * ) from " + RECIPE_TABLE + " where chef_id=" + chef.getId();

                    Cursor cursorCount = myDataBase.rawQuery(select, null);

                    if (cursorCount.moveToFirst()) {
                        // count(*) always yields one row, so the moveToFirst check above is true
                        // whenever the query succeeds.
                        chef.setCount(cursorCount.getInt(0));

                        if (chef.getCount() > 0)
                            chefs.add(chef);
                    }
                    cursorCount.close();
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        return chefs;
    }

    ///ingredients
    public ArrayList<RecipeIngredient> getAllRecipeIngredients(int numberOfIngredients) {

        // Returns link rows in random order; a limit of 0 or less means no LIMIT clause. For 5 the
        // query becomes "SELECT * FROM ingredientrecipe ORDER BY random() LIMIT 5". Rows whose
        // unit id is 0 or less are added without their unit, recipe or ingredient attached.
        ArrayList<RecipeIngredient> recipeIngredients = new ArrayList<RecipeIngredient>();

        String select = String.format("SELECT * FROM %s ORDER BY random()", RECIPE_ING_TABLE);

        if (numberOfIngredients > 0)
            select += " LIMIT " + numberOfIngredients;

        try {

            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    RecipeIngredient recipeIngredient = new RecipeIngredient(cursor);

                    // The unit, recipe and ingredient lookups all sit inside this check, unlike
                    // getRecipeIngredients, where only the unit depends on it.
                    if (recipeIngredient.getUnitId() > 0) {
                        select = String.format("SELECT name, name_plural FROM %s WHERE id=%d",
                                UNIT_TABLE, recipeIngredient.getUnitId());

                        Cursor cursorUnit = myDataBase.rawQuery(select, null);

                        if (cursorUnit.moveToFirst()) {
                            recipeIngredient.setUnit(cursorUnit);
                        }
                        cursorUnit.close();

                        // For a recipe in category 16 or 18 this returns no row, so the link is
                        // still added but without its recipe set.
                        select = String.format("SELECT id, title, cover_data FROM %s WHERE id=%d  AND category_id NOT LIKE 16 AND category_id NOT LIKE 18",
                                RECIPE_TABLE, recipeIngredient.getRecipeId());

                        cursorUnit = myDataBase.rawQuery(select, null);

                        if (cursorUnit.moveToFirst()) {
                            recipeIngredient.setRecipe(cursorUnit);
                        }

                        cursorUnit.close();
                        recipeIngredient.setIngredient(getIngredient(recipeIngredient.getIngredientId()));
                    }

                    recipeIngredients.add(recipeIngredient);

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return recipeIngredients;
    }

    /**
     * A recipe's ingredient rows in "order". Each gets its recipe summary and ingredient attached,
     * and its unit only when the unit id is above 0.
     */
    public ArrayList<RecipeIngredient> getRecipeIngredients(long id) {

        ArrayList<RecipeIngredient> recipeIngredients = new ArrayList<RecipeIngredient>();

        String select = String.format("SELECT * FROM %s WHERE recipe_id=%d  ORDER BY \"order\"",
                RECIPE_ING_TABLE, id);

        try {
            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {

                do {

                    RecipeIngredient recipeIngredient = new RecipeIngredient(cursor);

                    select = String.format("SELECT id, title, cover_data FROM %s WHERE id=%d AND category_id NOT LIKE 16 AND category_id NOT LIKE 18",
                            RECIPE_TABLE, recipeIngredient.getRecipeId());

                    Cursor cursorRecipe = myDataBase.rawQuery(select, null);

                    if (cursorRecipe.moveToFirst()) {
                        recipeIngredient.setRecipe(cursorRecipe);
                    }

                    cursorRecipe.close();

                    recipeIngredient.setIngredient(getIngredient(recipeIngredient.getIngredientId()));

                    if (recipeIngredient.getUnitId() > 0) {
                        select = String.format("SELECT * FROM %s WHERE id=%d",
                                UNIT_TABLE, recipeIngredient.getUnitId());

                        cursorRecipe = myDataBase.rawQuery(select, null);

                        if (cursorRecipe.moveToFirst()) {
                            recipeIngredient.setUnit(cursorRecipe);
                        }
                        cursorRecipe.close();
                    }

                    recipeIngredients.add(recipeIngredient);

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return recipeIngredients;
    }

    /**
     * Walks the link rows for one ingredient, resolves each to a full Recipe and returns those
     * that survive the preference filters and are not in category 16 or 18.
     */
    public ArrayList<Recipe> getRecipeWithIngredient(long ingredientId) {

        ArrayList<Recipe> recipes = new ArrayList<Recipe>();

        String select = String.format("SELECT * FROM %s WHERE ingredient_id=%d  ORDER BY \"order\"",
                RECIPE_ING_TABLE, ingredientId);

        try {
            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {

                do {

                    RecipeIngredient recipeIngredient = new RecipeIngredient(cursor);

                    select = String.format("SELECT id, title, cover_data FROM %s WHERE id=%d AND category_id NOT LIKE 16 AND category_id NOT LIKE 18",
                            RECIPE_TABLE, recipeIngredient.getRecipeId());

                    Cursor cursorRecipe = myDataBase.rawQuery(select, null);

                    if (cursorRecipe.moveToFirst()) {
                        recipeIngredient.setRecipe(cursorRecipe);
                    }

                    cursorRecipe.close();

                    recipeIngredient.setIngredient(getIngredient(recipeIngredient.getIngredientId()));

                    if (recipeIngredient.getUnitId() > 0) {
                        select = String.format("SELECT * FROM %s WHERE id=%d",
                                UNIT_TABLE, recipeIngredient.getUnitId());

                        cursorRecipe = myDataBase.rawQuery(select, null);

                        if (cursorRecipe.moveToFirst()) {
                            recipeIngredient.setUnit(cursorRecipe);
                        }
                        cursorRecipe.close();
                    }

                    // getRecipe(long) turns the category exclusion off and applies only the nut
                    // and gluten preferences, which is why the category ids are tested explicitly
                    // on the next line.
                    Recipe recipe = getRecipe(recipeIngredient.getRecipeId());
                    if (recipe != null && recipe.getCategoryId() != 16 && recipe.getCategoryId() != 18) // categories 16 and 18 are left out
                        recipes.add(recipe);

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return recipes;
    }

    /**
     * Loads a single link row by its own id. As in getAllRecipeIngredients, the unit, recipe and
     * ingredient are attached only when the unit id is above 0. Returns null when the row is
     * missing or a query throws.
     */
    public RecipeIngredient getRecipeIngredient(long id) {

        String select = String.format("SELECT * FROM %s WHERE id=%d",
                RECIPE_ING_TABLE, id);

        try {
            Cursor cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                RecipeIngredient recipeIngredient = new RecipeIngredient(cursor);

                if (recipeIngredient.getUnitId() > 0) {
                    select = String.format("SELECT * FROM %s WHERE id=%d",
                            UNIT_TABLE, recipeIngredient.getUnitId());

                    Cursor cursorUnit = myDataBase.rawQuery(select, null);

                    if (cursorUnit.moveToFirst()) {
                        recipeIngredient.setUnit(cursorUnit);
                    }
                    cursorUnit.close();

                    select = String.format("SELECT id, title, cover_data FROM %s WHERE id=%d AND category_id NOT LIKE 16 AND category_id NOT LIKE 18",
                            RECIPE_TABLE, recipeIngredient.getRecipeId());

                    cursorUnit = myDataBase.rawQuery(select, null);

                    if (cursorUnit.moveToFirst()) {
                        recipeIngredient.setRecipe(cursorUnit);
                    }
                    cursorUnit.close();

                    recipeIngredient.setIngredient(getIngredient(recipeIngredient.getIngredientId()));
                }

                cursor.close();

                return recipeIngredient;
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads an ingredient together with its aisle row. Returns null when no ingredient row exists
     * or a query throws.
     */
    public Ingredient getIngredient(long id) {

        String select = String.format("SELECT * FROM %s WHERE id=%d",
                INGREDIENT_TABLE, id);

        Cursor cursor = null;

        try {
            cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                Ingredient ingredient = new Ingredient(cursor);

                select = String.format("SELECT * FROM %s WHERE id=%d",
                        AISLE_TABLE, ingredient.getAisleId());

                Cursor cursorAisle = myDataBase.rawQuery(select, null);

                // The moveToFirst result is not checked, so setAisle receives the cursor even when
                // the aisle id matched no row.
                cursorAisle.moveToFirst();
                ingredient.setAisle(cursorAisle);
                cursorAisle.close();
                cursor.close();

                return ingredient;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        return null;
    }

    ////story

    public Story getStory(long id) {

        // Returns null when no testimonial row has this id or the query throws.
        String select = String.format("SELECT * FROM %s WHERE id=%d LIMIT 1",
                STORY_TABLE, id);

        Cursor cursor = null;

        try {
            cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                Story story = new Story(cursor);

                cursor.close();

                return story;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        return null;
    }

    /**
     * Aisle names only, sorted alphabetically.
     */
    public ArrayList<String> getAisles() {
        ArrayList<String> aisles = new ArrayList<String>();

        String select = String.format("SELECT name FROM %s ORDER BY \"name\" ASC", AISLE_TABLE);

        Cursor cursor = null;

        try {

            cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    aisles.add(name);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        return aisles;
    }

    /**
     * Waits for ready the same way getCategories does, then returns every testimonial with the
     * highest id first.
     */
    public ArrayList<Story> getStories() {
        ArrayList<Story> stories = new ArrayList<Story>();

        String select = String.format("SELECT * FROM %s ORDER BY id DESC", STORY_TABLE);

        Cursor cursor = null;

        try {
            for (int i = 0; i < 100 && !ready; i++) {
                Thread.sleep(100);
            }

            cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    Story story = new Story(cursor);
                    if (story != null)
                        stories.add(story);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        return stories;
    }

    /**
     * Each FAQ row becomes a (question, answer) pair, in "order" sequence.
     */
    public ArrayList<Pair<String, String>> getFAQs() {

        ArrayList<Pair<String, String>> faqs = new ArrayList<Pair<String, String>>();

        String select = String.format("SELECT * FROM %s ORDER BY \"order\"", FAQ_TABLE);

        Cursor cursor = null;

        try {
            cursor = myDataBase.rawQuery(select, null);

            if (cursor.moveToFirst()) {
                do {
                    String question = cursor.getString(cursor.getColumnIndex("question"));
                    String answer = cursor.getString(cursor.getColumnIndex("answer"));
                    faqs.add(new Pair<String, String>(question, answer));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null)
            cursor.close();

        return faqs;
    }

    /**
     * Fixed internal databases directory built from the package name. The trailing slash lets
     * callers append DB_NAME directly.
     */
    private static String getDB_PATH(Context context) {

        return "/data/data/" + context.getPackageName() + "/databases/";
    }

    /**
     * The same relative path placed under the external storage root, used as the fallback
     * location. The root is logged on every call.
     */
    private static String getMemCard_DB_PATH(Context context) {

        Log.d(TAG, "STORAGE " + Environment.getExternalStorageDirectory());

        return Environment.getExternalStorageDirectory() + "/data/data/" + context.getPackageName() + "/databases/";
    }

    /**
     * Copies the database if needed, then opens it. Returns false only for IOException; the Error
     * from a failed copy and runtime SQL exceptions pass through to the caller.
     */
    public boolean init() {
        boolean ok = true;

        try {
            createDataBase();
            openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }

    /**
     * Copies the bundled database from the assets if it doesn't exist yet.
     */
    public void createDataBase() throws IOException {

        // Only the internal path is checked, so a database that exists only on external storage
        // still triggers a copy of the bundled asset into internal storage.
        boolean dbExist = checkDataBase(getDB_PATH(context) + DB_NAME);
        if (!dbExist) {
            // Lets the helper create the databases directory and an empty file, then closes it so
            // the copy can overwrite that file. The onCreate this triggers calls createDataBase
            // again, and that call finds the new file and does nothing.
            this.getWritableDatabase();
            this.close();
            try {
                copyDataBase(getDB_PATH(context));
            } catch (IOException e) {
                // Converting the IOException to an Error means init's IOException catch does not
                // absorb a failed first copy.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the DB already exist
     *
     * @return true if exist, otherwise false
     */
    private boolean checkDataBase(String DB_PATH) {
        return new File(DB_PATH).exists();
    }

    /**
     * Creates the directory if needed and overwrites DB_NAME there with the bundled asset, 1 KB at
     * a time.
     */
    private void copyDataBase(String DB_PATH) throws IOException {

        new File(DB_PATH).mkdirs();

        // Open the destination file as the output stream
        OutputStream dos = new FileOutputStream(DB_PATH
                + DB_NAME);

        // Transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;

        InputStream dis = context.getAssets().open(DB_NAME);

        // read returns -1 at end of stream, which ends the loop.
        while ((length = dis.read(buffer)) > 0) {
            dos.write(buffer, 0, length);
        }

        // Close the streams
        dis.close();
        dos.flush();
        dos.close();
    }

    /**
     * Reads the whole new database first, so the fallback writes all of it too. Writes to the
     * internal databases directory first and falls back to the external-storage path when that
     * throws IOException, removing the partly written internal file that openDataBase would prefer.
     */
    public static void replaceDatabase(Context context, InputStream newdb) throws IOException {
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = newdb.read(buffer)) > 0) {
            whole.write(buffer, 0, length);
        }
        // The caller's stream is closed here, so it cannot be read again after this call.
        newdb.close();
        byte[] data = whole.toByteArray();
        try {
            replaceDatabase(new ByteArrayInputStream(data), getDB_PATH(context));
        } catch (IOException e1) {
            new File(getDB_PATH(context) + DB_NAME).delete();
            // If the external write also throws, that IOException reaches the caller.
            replaceDatabase(new ByteArrayInputStream(data), getMemCard_DB_PATH(context));
        }
    }

    /**
     * Writes the stream to DB_PATH plus DB_NAME, replacing any existing file. Nothing is reopened
     * here; the next getInstance builds a new helper whose openDataBase picks the file up.
     */
    public static void replaceDatabase(InputStream newdb, String DB_PATH) throws IOException {

        // Closes and drops the shared instance first, so its open handle stops reading the file
        // that is about to be replaced and later callers get a freshly opened helper.
        forceClose();
        // If the directory cannot be created, the FileOutputStream below throws
        // FileNotFoundException, an IOException, which is what triggers the external-storage
        // fallback in the caller.
        new File(DB_PATH).mkdirs();

        // Open the destination file as the output stream
        OutputStream dos = new FileOutputStream(DB_PATH
                + DB_NAME);

        // Transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;

        // This method also closes the caller's input stream. The output is closed even when a
        // read or write fails.
        try {
            while ((length = newdb.read(buffer)) > 0) {
                dos.write(buffer, 0, length);
            }

            // Close the streams
            newdb.close();
            dos.flush();
        } finally {
            dos.close();
        }
    }

    /**
     * Prefers the internal file and uses the external copy only when no internal file exists. If
     * neither exists, ready stays false, which is what getCategories and getStories wait on.
     */
    public void openDataBase() throws SQLException {

        String myPath = getDB_PATH(context) + DB_NAME;
        String myPathAlternative = getMemCard_DB_PATH(context) + DB_NAME;

        if (myDataBase != null)
            myDataBase.close();

        File path = new File(myPath);

        if (path != null && path.exists()) {

            // Up to 100 attempts with a 200 ms pause before each retry, so about 20 s at most. The
            // loop stops at the first successful open.
            for (int i = 0; i < 100 && !ready; i++) {

                try {
                    Log.d(TAG, "current try: " + i);
                    if (i != 0)
                        Thread.sleep(200);
                    // OPEN_READWRITE is zero, so this flag alone opens the file read-write without
                    // localized collators.
                    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    ready = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {

            // Reached, for example, after replaceDatabase deleted the partly written internal file
            // and wrote the external copy instead.
            path = new File(myPathAlternative);

            if (path != null && path.exists()) {
                // Opens the external copy read-write.
                myDataBase = SQLiteDatabase.openDatabase(myPathAlternative, null, SQLiteDatabase.OPEN_READWRITE);
                // There is no retry loop on this path; an open failure throws a runtime SQL
                // exception that init does not catch.
                ready = true;
            }
        }
    }

    /**
     * Clears the shared reference after closing it. Code still holding the old object finds
     * myDataBase null, so its queries fall into their catch blocks and return empty or null
     * results.
     */
    public static void forceClose() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Closes the directly opened handle and nulls it before letting the helper close its own
     * database, if that was ever opened.
     */
    @Override
    public synchronized void close() {

        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }

        super.close();
    }

    /**
     * Called when the helper's getWritableDatabase creates a new file. createDataBase then sees
     * that file already exists and returns without copying; any exception is only printed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            createDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the bundled asset over the internal file, falling back to the external path if that
     * write throws. A failure on both paths is only printed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "atualizar o db");

        try {
            copyDataBase(getDB_PATH(context));
        } catch (IOException e) {
            try {
                copyDataBase(getMemCard_DB_PATH(context));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
