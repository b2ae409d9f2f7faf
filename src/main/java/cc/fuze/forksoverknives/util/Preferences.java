/*
 * Stores per-user app state in several private SharedPreferences files: favorites, coaching flags,
 * notes, allergen filters, opened-recipe markers, community favorite ranks and the shopping list.
 * The shopping list keeps two keys for each recipe ingredient, the id mapped to its checked flag
 * and "RI-" plus the id mapped to its serialized form. The add methods and some remove methods
 * then call reloadShoppingLists, which rebuilds the aisle-grouped and recipe-grouped lists and
 * hands them to DataManager. fromJson downloads a ranked list and writes the ranks, and
 * getCommunityFavorites reads them back in rank order.
 */
package cc.fuze.forksoverknives.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.database.RecipeIngredient;
import cc.fuze.forksoverknives.database.ShoppingItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Preferences {
	/**
	 * Public file names that can be passed as the listName of getCommunityFavorites or the
	 * prefName of fromJson.
	 */
	public static final String COMMUNITY_FAVORITES_ALL = "community_all";
	public static final String COMMUNITY_FAVORITES_WEEK = "community_week";
	private static final String FILTERS = "filters";
	private static final String NOTES = "notes";
	private static final String CUSTOM_LIST = "custom_list";
	/**
	 * Keys here are either a bare recipe ingredient id holding the checked flag or that id with an
	 * "RI-" prefix holding the serialized ingredient. Scans tell the two kinds apart only by that
	 * prefix.
	 */
	private static final String RECIPE_INGREDIENT = "recipe_ingredient";
	private static final String USER_FAVORITES = "favorites";
	private static final String RECIPE_OPENED = "recipe_opened";
	private static final long DAYS = 86400000L;
	private static final String COACHING = "coaching";

	/**
	 * Every key in the favorites file must parse as a long recipe id. Only true entries are read,
	 * ids the database no longer returns are dropped, and the order follows the preference key
	 * set, which has no defined order.
	 */
	public static ArrayList<Recipe> getFavorites(Context context) {
		ArrayList<Recipe> favorites = new ArrayList<Recipe>();
		
		SharedPreferences prefs = context.getSharedPreferences(USER_FAVORITES, Context.MODE_PRIVATE);
		Set<String> ids = prefs.getAll().keySet();
		for (String id : ids) {
			if (prefs.getBoolean(id, false)) {
				Recipe r = RecipeDatabase.getInstance(context).getRecipe(Long.parseLong(id));
				if (r != null) {
					favorites.add(r);
				}
			}
		}
		
		return favorites;
	}

	/**
	 * Both coaching flags read false until their mark method has been called. commit writes
	 * synchronously, so a read right after a mark sees true.
	 */
	public static boolean isCoachingComplete(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(COACHING, Context.MODE_PRIVATE);
		return prefs.getBoolean("method", false);
	}
	
	public static void markCoachingComplete(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(COACHING, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("method", true).commit();
	}

	public static boolean isOnboardingComplete(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(COACHING, Context.MODE_PRIVATE);
		return prefs.getBoolean("onboarding", false);
	}
	
	public static void markOnboardingComplete(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(COACHING, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("onboarding", true).commit();
	}

	public static boolean isFavorite(Context context, long recID) {
		SharedPreferences prefs = context.getSharedPreferences(USER_FAVORITES, Context.MODE_PRIVATE);
		return prefs.getBoolean(String.valueOf(recID), false);
	}

	/**
	 * An id of -1 is ignored. Unfavoriting removes the key rather than storing false, so the file
	 * only ever holds true entries.
	 */
	public static void setFavorite(Context context, long recID, boolean fav) {
		if (recID != -1) {
			SharedPreferences prefs = context.getSharedPreferences(USER_FAVORITES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			if (fav) {
				editor.putBoolean(String.valueOf(recID), fav);
			} else {
				editor.remove(String.valueOf(recID));
			}
			editor.commit();
		}
	}

	public static void clearFavorites(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(USER_FAVORITES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear().commit();
	}

	/**
	 * Unlike the list variant, this overwrites an entry already present and resets its checked
	 * flag to false. If the ingredient has no serialized form, nothing is stored and no reload
	 * happens.
	 */
	public static void addToShoppingList(Context context, RecipeIngredient recIng) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		String saveStr = recIng.turnString(context);
		if (saveStr != null) {
			prefs.edit().putBoolean(recIng.getId(), false).putString("RI-" + recIng.getId(), saveStr).commit();
			reloadShoppingLists(context);
		}
	}

	public static void addToShoppingList(Context context,
			ArrayList<RecipeIngredient> recipeIngredients) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		for (RecipeIngredient recIng : recipeIngredients) {
			// Ingredients already on the list are skipped, so their checked flag is kept.
			if (prefs.getString("RI-" + recIng.getId(), null) == null) {
				String saveStr = recIng.turnString(context);
				if (saveStr != null) {
					editor.putBoolean(recIng.getId(), false).putString(
							"RI-" + recIng.getId(), saveStr);
				}
			}
		}

		editor.commit();
		reloadShoppingLists(context);
	}

	/**
	 * Rewrites both keys for every recipe ingredient merged into the item, restoring them with the
	 * item's current checked state.
	 */
	public static void addToShoppingList(Context context, ShoppingItem item) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		for (String id : item.getRecipeIngredientIds()) {
			// Every underlying recipe ingredient takes the merged item's checked state. One that is
			// gone from the database or has no serialized form is not stored.
			RecipeIngredient recipeIng = RecipeDatabase.getInstance(context).getRecipeIngredient(Long.parseLong(id));
			String saveStr = recipeIng != null ? recipeIng.turnString(context) : null;
			if (saveStr != null)
				editor.putBoolean(id, item.isChecked()).putString("RI-" + id, saveStr);
		}

		editor.commit();
		reloadShoppingLists(context);
	}

	public static void removeRecipeFromShoppingList(Context context,
			ArrayList<RecipeIngredient> recipeIngredients) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		for (RecipeIngredient recIng : recipeIngredients) {
			editor.remove(recIng.getId()).remove("RI-" + recIng.getId());
		}
		editor.commit();
		reloadShoppingLists(context);
	}

	public static void removeFromShoppingList(Context context, RecipeIngredient recIng) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		prefs.edit().remove(recIng.getId()).remove("RI-" + recIng.getId()).commit();
		reloadShoppingLists(context);
	}

	/**
	 * Unlike the other removals, this does not call reloadShoppingLists, so DataManager's grouped
	 * lists keep the removed entries until the next reload.
	 */
	public static void removeFromShoppingList(Context context, ArrayList<RecipeIngredient> items) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		for(RecipeIngredient item: items) {
			editor.remove(item.getId());
			editor.remove("RI-" + item.getId());
		}
		
		editor.commit();
	}

	/**
	 * The bare-id key exists exactly while the ingredient is stored, whatever its checked value.
	 */
	public static boolean onShoppingList(Context context, RecipeIngredient recIng) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		return prefs.contains(recIng.getId());
	}

	public static void removeFromShoppingList(Context context, ShoppingItem item) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		for (String id : item.getRecipeIngredientIds()) {
			editor.remove(id);
			editor.remove("RI-" + id);
		}
		editor.commit();
		reloadShoppingLists(context);
	}

	/**
	 * Clears both kinds of key and does not reload the grouped lists.
	 */
	public static void clearShoppingList(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear().commit();
	}

	/**
	 * Only bare-id keys whose flag is true are taken, and each one's "RI-" twin is removed with
	 * it. Removals are staged in the editor until commit, so the loop reads the stored state as it
	 * was before the call.
	 */
	public static void clearCheckedFromShoppingList(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		Set<String> ids = prefs.getAll().keySet();
		for (String id : ids) {
			if (!id.startsWith("RI-") && prefs.getBoolean(id, false)) {
				editor.remove(id);
				editor.remove("RI-" + id);
			}
		}

		editor.commit();
	}

	/**
	 * Toggles the in-memory flag first and then stores the new value. The grouped lists are not
	 * reloaded.
	 */
	public static void checkIngredient(Context context, RecipeIngredient recipeIngredient) {
		recipeIngredient.setChecked(!recipeIngredient.isChecked());
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(recipeIngredient.getId(), recipeIngredient.isChecked()).commit();
	}

	/**
	 * The merged item is flipped once, and that one value is written to each underlying recipe
	 * ingredient, so they stay in step.
	 */
	public static void checkIngredient(Context context, ShoppingItem shoppingItem) {
		shoppingItem.setChecked(!shoppingItem.isChecked());
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		for (String recIngId : shoppingItem.getRecipeIngredientIds()) {
			editor.putBoolean(recIngId, shoppingItem.isChecked());
		}
		editor.commit();
	}

	/**
	 * True only when at least one stored flag is true and another is false. An empty list or a
	 * list that is all one state gives false, and the loop stops at the first mix.
	 */
	public static boolean hasMixedShoppingList(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		Set<String> recIDs = prefs.getAll().keySet();
		boolean hasCheck = false;
		boolean hasUncheck = false;

		for (String id : recIDs) {
			if (id.startsWith("RI-"))
				continue;
			if (prefs.getBoolean(id, false)) {
				hasCheck = true;
			} else {
				hasUncheck = true;
			}
			if (hasCheck && hasUncheck) {
				return true;
			}
		}

		return false;
	}

	public static void insertRandomIngredients(Context context, int quantity) {
		// A non-positive quantity inserts the ingredients already checked
		boolean checked = quantity <= 0;
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// The sign chooses the checked state and the magnitude the count. For example, -3 passes 3
		// to getAllRecipeIngredients and stores every result as checked, while 3 stores them
		// unchecked.
		for (RecipeIngredient recIng : RecipeDatabase.getInstance(context).getAllRecipeIngredients(Math.abs(quantity))) {
			// As in the other add methods, an entry with no serialized form is not stored.
			String saveStr = recIng.turnString(context);
			if (saveStr != null) {
				editor.putBoolean(recIng.getId(), checked);
				editor.putString(String.valueOf("RI-" + recIng.getId()), saveStr);
			}
		}

		editor.commit();
		reloadShoppingLists(context);
	}

	/**
	 * Rebuilds both grouped views from storage alone, so it reflects every committed change,
	 * including changes from methods that do not call it themselves.
	 */
	public static void reloadShoppingLists(Context context) {
		ArrayList<ArrayList<ShoppingItem>> byAisleList = new ArrayList<ArrayList<ShoppingItem>>();
		ArrayList<ArrayList<RecipeIngredient>> byRecipeList = new ArrayList<ArrayList<RecipeIngredient>>();
		ArrayList<ShoppingItem> aList = new ArrayList<ShoppingItem>();
		ArrayList<RecipeIngredient> rList = new ArrayList<RecipeIngredient>();
		Map<String, ArrayList<ShoppingItem>> buckets = new HashMap<String, ArrayList<ShoppingItem>>();

		SharedPreferences prefs = context.getSharedPreferences(RECIPE_INGREDIENT, Context.MODE_PRIVATE);
		Set<String> keySet = prefs.getAll().keySet();

		for (String key : keySet) {
			if (!key.startsWith("RI-")) {
				continue;
			}

			// Only "RI-" keys are decoded. Entries that fail to deserialize are skipped, and the
			// flag is then read from the matching bare-id key.
			RecipeIngredient recIng = RecipeIngredient.fromString(prefs.getString(key, ""));
			if (recIng == null) {
				continue;
			}

			recIng.setChecked(prefs.getBoolean(recIng.getId(), false));
			rList.add(recIng);

			// A custom ingredient is never merged. It gets its own ShoppingItem and its own
			// bucket, keyed by its recipe ingredient id.
			if (recIng.isCustom()) {
				aList.add(new ShoppingItem(recIng));
				String ingredientID = recIng.getId();
				ArrayList<ShoppingItem> bucket = new ArrayList<ShoppingItem>();
				buckets.put(ingredientID, bucket);
				// The bucket holds the same object as aList, so a later combine into it changes
				// the item that the aisle list shows.
				bucket.add(aList.get(aList.size() - 1));
				continue;
			}

			// The bucket key is the ingredient id, negated when checked, so checked and unchecked
			// uses of one ingredient never merge. For example, ingredient 12 goes to "12" while
			// unchecked and to "-12" once checked.
			String ingredientID = String.valueOf(recIng.getIngredientId() * (recIng.isChecked() ? -1 : 1));
			if (!buckets.containsKey(ingredientID)) {
				buckets.put(ingredientID, new ArrayList<ShoppingItem>());
			}

			ArrayList<ShoppingItem> bucket = buckets.get(ingredientID);
			boolean combined = false;
			// The first existing item in the bucket whose combine accepts the ingredient absorbs
			// it. If none accepts it, a new item is started.
			for (ShoppingItem item : bucket) {
				if (item.combine(recIng)) {
					combined = true;
					break;
				}
			}

			if (!combined) {
				aList.add(new ShoppingItem(recIng));
				bucket.add(aList.get(aList.size() - 1));
			}
		}

		// Each decoded ingredient either starts a ShoppingItem or joins one, so an empty rList
		// means aList is empty too. Returning here avoids get(0) on an empty list and still
		// publishes the empty views.
		if (rList.isEmpty()) {
			DataManager.getInstance().setByAisleList(byAisleList);
			DataManager.getInstance().setByRecipeList(byRecipeList);
			return;
		}

		Collections.sort(aList);
		Collections.sort(rList);

		byAisleList.add(new ArrayList<ShoppingItem>());
		byAisleList.get(0).add(aList.get(0));
		// Starts a new group each time the aisle name changes from the previous item, so items
		// with the same aisle name are grouped only if the sort puts them next to each other.
		for (int i = 1; i < aList.size(); i++) {
			if (!aList.get(i).getAisleName().equals(aList.get(i - 1).getAisleName())) {
				byAisleList.add(new ArrayList<ShoppingItem>());
			}
			byAisleList.get(byAisleList.size() - 1).add(aList.get(i));
		}

		byRecipeList.add(new ArrayList<RecipeIngredient>());
		byRecipeList.get(0).add(rList.get(0));
		// Splits the sorted ingredients into runs of equal recipe id in the same way.
		for (int i = 1; i < rList.size(); i++) {
			if (rList.get(i).getRecipeId() != rList.get(i - 1).getRecipeId()) {
				byRecipeList.add(new ArrayList<RecipeIngredient>());
			}
			byRecipeList.get(byRecipeList.size() - 1).add(rList.get(i));
		}

		DataManager.getInstance().setByAisleList(byAisleList);
		DataManager.getInstance().setByRecipeList(byRecipeList);
	}

	/**
	 * Each key in the custom list file is an item's text and its value is the checked flag. The
	 * sort puts unchecked items before checked ones, then orders by case-insensitive text. For
	 * example, ("milk", true), ("Bread", false) and ("apple", false) come out as apple, Bread,
	 * milk.
	 */
	public static ArrayList<Pair<String, Boolean>> getCustomItems(Context context) {
		ArrayList<Pair<String, Boolean>> customItems = new ArrayList<Pair<String, Boolean>>();

		SharedPreferences prefs = context.getSharedPreferences(CUSTOM_LIST, Context.MODE_PRIVATE);
		Set<String> keySet = prefs.getAll().keySet();
		for (String key : keySet) {
			customItems.add(new Pair<String, Boolean>(key, prefs.getBoolean(key, false)));
		}

		Collections.sort(customItems, new Comparator<Pair<String, Boolean>>() {
			@Override
			public int compare(Pair<String, Boolean> lhs, Pair<String, Boolean> rhs) {
				return lhs.second && !rhs.second ? 1 : !lhs.second && rhs.second ? -1 : lhs.first
						.compareToIgnoreCase(rhs.first);
			}
		});

		return customItems;
	}
	
	/**
	 * Keys are recipe ids and values are the ranks fromJson wrote, with 1 first. Entries sort by
	 * ascending rank, ties break by ascending id, and recipes missing from the database are
	 * dropped.
	 */
	public static ArrayList<Recipe> getCommunityFavorites(Context context, String listName) {
		ArrayList<Recipe> favorites = new ArrayList<Recipe>();
		ArrayList<Pair<Integer, Long>> sorter = new ArrayList<Pair<Integer, Long>>();

		SharedPreferences prefs = context.getSharedPreferences(listName, Context.MODE_PRIVATE);
		Set<String> keys = prefs.getAll().keySet();

		for (String key : keys) {
			sorter.add(new Pair<Integer, Long>(prefs.getInt(key, 0), Long.parseLong(key)));
		}

		Collections.sort(sorter, new Comparator<Pair<Integer, Long>>() {
			@Override
			public int compare(Pair<Integer, Long> lhs, Pair<Integer, Long> rhs) {
				int rankDiff = lhs.first - rhs.first;
				int idDiff = (int) (lhs.second - rhs.second);
				return (rankDiff != 0 ? rankDiff : idDiff);
			}
		});

		for (Pair<Integer, Long> entry : sorter) {
			Recipe r = RecipeDatabase.getInstance(context).getRecipe(entry.second);
			if (r != null) {
				favorites.add(r);
			}
		}

		return favorites;
	}

	/**
	 * Expects a JSON array of objects that each have a long "recipe" value. Network or JSON errors
	 * are thrown to the caller before commit, so the stored ranks stay unchanged when a call
	 * fails.
	 */
	public static ArrayList<Recipe> fromJson(Context context, String source, String prefName) throws Exception {
		ArrayList<Recipe> favorites = new ArrayList<Recipe>();
		
		//Download JSON
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(source);
		HttpResponse response = httpClient.execute(get);
		HttpEntity resEntity = response.getEntity();
		
		response.getStatusLine().getStatusCode();

		//Parse JSON
		if (resEntity != null) {
			String json = EntityUtils.toString(resEntity);
			JSONArray allArr = new JSONArray(json);

			SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			// The editor applies clear before the puts at commit, so the new ranks replace the
			// whole previous set.
			editor.clear();
			// At most the first 20 entries are kept. Array position i is stored as rank i + 1, and
			// the returned recipes follow array order.
			for (int i=0; i<allArr.length() && i<20; i++) {
				JSONObject o = allArr.getJSONObject(i);
				long recID = o.getLong("recipe");
				o.getInt("count");
				editor.putInt(String.valueOf(recID), (i+1));

				Recipe r = RecipeDatabase.getInstance(context).getRecipe(recID);
				if (r != null) {
					favorites.add(r);
				}
			}
			
			editor.commit();
		}

		return favorites;
	}
	
	/**
	 * A missing note and an empty note both count as no note.
	 */
	public static boolean hasNote(Context context, long recID) {
		SharedPreferences prefs = context.getSharedPreferences(NOTES, Context.MODE_PRIVATE);
		return !prefs.getString(String.valueOf(recID), "").isEmpty();
	}
	
	public static void setNote(Context context, long recID, String note) {
		if (recID != -1) {
			SharedPreferences prefs = context.getSharedPreferences(NOTES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// A null or empty note removes the key, which makes hasNote false again.
			if(note != null && !note.isEmpty()) {
				editor.putString(String.valueOf(recID), note);
			} else {
				editor.remove(String.valueOf(recID));
			}
			editor.commit();
		}
	}
	
	public static String getNote(Context context, long recID) {
		SharedPreferences prefs = context.getSharedPreferences(NOTES, Context.MODE_PRIVATE);
		return prefs.getString(String.valueOf(recID), "");
	}
	
	public static boolean isNutsHidden(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILTERS, Context.MODE_PRIVATE);
		return prefs.getBoolean("nuts", false);
	}
	
	public static void setNutsHidden(Context context, boolean state) {
		SharedPreferences prefs = context.getSharedPreferences(FILTERS, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("nuts", state).commit();
	}
	
	public static boolean isGlutenHidden(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FILTERS, Context.MODE_PRIVATE);
		return prefs.getBoolean("gluten", false);
	}
	
	public static void setGlutenHidden(Context context, boolean state) {
		SharedPreferences prefs = context.getSharedPreferences(FILTERS, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("gluten", state).commit();
	}
	
	/**
	 * Once marked, a recipe stays not new even while its created date is still recent.
	 */
	public static void markNotNew(Context context, long recipeID) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_OPENED, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(String.valueOf(recipeID), true).commit();
	}
	
	public static boolean isNew(Context context, Recipe recipe) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_OPENED, Context.MODE_PRIVATE);
		return isRecent(recipe.getCreatedDate()) && !prefs.getBoolean(String.valueOf(recipe.getId()), false);
	}
	
	public static boolean isNew(Context context, long recipeID, String createdDate) {
		SharedPreferences prefs = context.getSharedPreferences(RECIPE_OPENED, Context.MODE_PRIVATE);
		return isRecent(createdDate) && !prefs.getBoolean(String.valueOf(recipeID), false);
	}
	
	/**
	 * createdDate must start with year, month and day digits at positions 0-3, 5-6 and 8-9.
	 * Shorter strings or non-digits there throw, and the separator characters are never checked.
	 */
	private static boolean isRecent(String createdDate) {
		Calendar recentUntil = Calendar.getInstance();
		int y1 = Integer.parseInt(createdDate.substring(0, 4));
		int m1 = Integer.parseInt(createdDate.substring(5, 7));
		int d1 = Integer.parseInt(createdDate.substring(8, 10));
		
		// Calendar months start at zero, hence m1 - 1. Hour and minute keep the current time of
		// day from getInstance.
		recentUntil.set(y1, m1-1, d1);
		recentUntil.add(Calendar.DAY_OF_MONTH, 14);
		
		// The recipe is recent while now is before its created date plus 14 days. One created 3
		// days ago gives true, but one created exactly 14 days ago gives false, because the second
		// getInstance is slightly later than the first.
		return Calendar.getInstance().before(recentUntil);
	}
}
