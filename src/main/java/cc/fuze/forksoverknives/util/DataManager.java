/*
 * Process-wide singleton that holds personal favorites, all-time and last-week community
 * favorites, the shopping lists grouped by aisle and by recipe, and the adapters that display
 * them. init must run with a Context before any method that uses the context or an adapter. Only
 * the first init loads data from Preferences and builds the adapters; later calls just swap the
 * stored context. Most mutating methods write through Preferences, then reload and notify the
 * adapters. A background thread may replace the community lists after downloading them.
 */
package cc.fuze.forksoverknives.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cc.fuze.forksoverknives.adapter.FavoritesAdapter;
import cc.fuze.forksoverknives.adapter.ShoppingListByAisleAdapter;
import cc.fuze.forksoverknives.adapter.ShoppingListByRecipeAdapter;
import cc.fuze.forksoverknives.adapter.ShoppingListPagerAdapter;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.RecipeIngredient;
import cc.fuze.forksoverknives.database.ShoppingItem;

import java.util.ArrayList;

public class DataManager {

	private static DataManager dataManager = new DataManager();
	/**
	 * The flag is static, so the one-time setup in init runs at most once per process, however
	 * many times getInstance(Context) is called.
	 */
	private static boolean initialized = false;
	private ArrayList<Recipe> favorites;
	private ArrayList<Recipe> communityFavoritesAll;
	private ArrayList<Recipe> communityFavoritesWeek;
	private ArrayList<ArrayList<ShoppingItem>> byAisleList;
	private ArrayList<ArrayList<RecipeIngredient>> byRecipeList;
	private ShoppingListByAisleAdapter SLByAisleAdapter;
	private ShoppingListByRecipeAdapter SLByRecipeAdapter;
	private ShoppingListPagerAdapter shoppingListPagerAdapter;
    private FavoritesAdapter userFavoritesAdapter;
    private FavoritesAdapter communityFavoritesAllAdapter;
    private FavoritesAdapter communityFavoritesWeekAdapter;
	private long lastRecipe;
	private Context context;

	/**
	 * Every list starts empty, so getters return empty lists rather than null before init replaces
	 * them.
	 */
	private DataManager() {
		favorites = new ArrayList<Recipe>();
		communityFavoritesAll = new ArrayList<Recipe>();
		communityFavoritesWeek = new ArrayList<Recipe>();
		byAisleList = new ArrayList<ArrayList<ShoppingItem>>();
		byRecipeList = new ArrayList<ArrayList<RecipeIngredient>>();
	}

	public static DataManager getInstance() {
		return dataManager;
	}

	/**
	 * Runs init on every call, so each caller refreshes the stored context even after setup is
	 * done.
	 */
	public static DataManager getInstance(Context context) {
		dataManager.init(context);
		return dataManager;
	}

	public void init(Context context) {
		this.context = context;
		if (!initialized) {
			initialized = true;
			Preferences.reloadShoppingLists(context);
			favorites = Preferences.getFavorites(context);
			SLByAisleAdapter = new ShoppingListByAisleAdapter(context);
			SLByRecipeAdapter = new ShoppingListByRecipeAdapter(context);
			communityFavoritesAll = Preferences.getCommunityFavorites(context, "community_all");
			// The community lists start from stored copies under the same keys the download uses,
			// so something can be shown before the network answers.
			communityFavoritesWeek = Preferences.getCommunityFavorites(context, "community_week");
            // The download runs on its own thread and may replace the community lists at any later
            // moment; the adapters below then reload them on the UI thread.
            fillCommunityRecipes();
            // The download's finishing callback is posted to the main looper. If init runs on the
            // UI thread, these adapters are assigned before that callback reads them.
            userFavoritesAdapter = new FavoritesAdapter(context, FavoritesAdapter.Type.PERSONAL);
            communityFavoritesAllAdapter = new FavoritesAdapter(context, FavoritesAdapter.Type.COMMUNITY_ALL);
            communityFavoritesWeekAdapter = new FavoritesAdapter(context, FavoritesAdapter.Type.COMMUNITY_WEEK);

			Utils.initMailList(context.getApplicationContext().getPackageManager());
		}
	}

	/**
	 * Fetches the all-time list and then the weekly list on a new thread. Each list is replaced
	 * only when its download is non-empty, so an empty result keeps the stored copy. An exception
	 * during the first fetch skips the second.
	 */
	public void fillCommunityRecipes() {
		new Thread() {
			@Override
			public void run() {
				try {
					String URL = "http://recipes-server.example/recipe/favorites/";
					ArrayList<Recipe> download = Preferences.fromJson(context, URL, "community_all");
					Log.d("Download", "fromJson");
					if (!download.isEmpty()) {
						communityFavoritesAll = download;
						Log.w("Download", "replaced all with size: " + communityFavoritesAll.size());
					}
					URL = "http://recipes-server.example/recipe/favorites/last_week";
					download = Preferences.fromJson(context, URL, "community_week");
					if (!download.isEmpty()) {
						communityFavoritesWeek = download;
						Log.w("Download", "replaced week with size: " + communityFavoritesWeek.size());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted whether or not the downloads succeeded, so both community adapters reload
				// on the UI thread either way.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						communityFavoritesAllAdapter.updateContent();
						communityFavoritesWeekAdapter.updateContent();
					}
				});
			}
		}.start();
	}

	/**
	 * Counts unchecked ingredients across all recipe groups. Example: groups of 3 and 2
	 * ingredients with one checked give 4.
	 */
	public int getShoppingListSize() {
		int count = 0;
		for (ArrayList<RecipeIngredient> list : getByRecipeList())
			for (RecipeIngredient item : list)
				if (!item.isChecked()) count++;
		return count;
	}

	public ShoppingListByAisleAdapter getSLByAisleAdapter() {
		return SLByAisleAdapter;
	}

	public ShoppingListByRecipeAdapter getSLByRecipeAdapter() {
		return SLByRecipeAdapter;
	}

	public ArrayList<Recipe> getFavorites() {
		return favorites;
	}

	/**
	 * Replaces the cached list with what Preferences now holds and returns it; nothing is notified
	 * here.
	 */
	public ArrayList<Recipe> updateFavorites() {
		return favorites = Preferences.getFavorites(context);
	}

	public void setFavorite(long recipeId, boolean value) {
		Preferences.setFavorite(context, recipeId, value);
		favorites = Preferences.getFavorites(context);
	}

	/**
	 * The list is cleared in place, so any holder of this list reference sees it empty too.
	 */
	public void clearFavorites() {
		favorites.clear();
		Preferences.clearFavorites(context);
	}

	public ShoppingListPagerAdapter getShoppingListPagerAdapter() {
		return shoppingListPagerAdapter;
	}

	public void setShoppingListPagerAdapter(ShoppingListPagerAdapter shoppingListPagerAdapter) {
		this.shoppingListPagerAdapter = shoppingListPagerAdapter;
	}

	public ArrayList<Recipe> getCommunityFavoritesAll() {
		return communityFavoritesAll;
	}

	public void setCommunityFavoritesAll(ArrayList<Recipe> communityFavoritesAll) {
		this.communityFavoritesAll = communityFavoritesAll;
	}

	public ArrayList<Recipe> getCommunityFavoritesWeek() {
		return communityFavoritesWeek;
	}

	public void setCommunityFavoritesWeek(ArrayList<Recipe> communityFavoritesWeek) {
		this.communityFavoritesWeek = communityFavoritesWeek;
	}

	public ArrayList<ArrayList<ShoppingItem>> getByAisleList() {
		return byAisleList;
	}

	public void setByAisleList(ArrayList<ArrayList<ShoppingItem>> byAisleList) {
		this.byAisleList = byAisleList;
	}

	public ArrayList<ArrayList<RecipeIngredient>> getByRecipeList() {
		return byRecipeList;
	}

	public void setByRecipeList(ArrayList<ArrayList<RecipeIngredient>> byRecipeList) {
		this.byRecipeList = byRecipeList;
	}

	/**
	 * whichRecipe indexes byRecipeList. After removing that group's items from storage, both lists
	 * are reloaded from Preferences before the pager is refreshed.
	 */
	public void clearRecipe(int whichRecipe) {
		Preferences.removeFromShoppingList(context, byRecipeList.get(whichRecipe));
		Preferences.reloadShoppingLists(context);
		notifyShoppingList();
	}

	/**
	 * setShoppingListPagerAdapter must have been called first; this field is not set by init.
	 */
	public void notifyShoppingList() {
		shoppingListPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the in-memory lists directly instead of reloading them, then clears storage.
	 */
	public void clearAllShoppingItems() {
		byAisleList.clear();
		byRecipeList.clear();
		Preferences.clearShoppingList(context);
		notifyShoppingList();
	}

	public void clearCheckedShoppingItems() {
		Preferences.clearCheckedFromShoppingList(context);
		Preferences.reloadShoppingLists(context);
		notifyShoppingList();
	}

    public FavoritesAdapter getPersonalAdapter() {
        return userFavoritesAdapter;
    }

    public FavoritesAdapter getCommunityAllAdapter() {
        return communityFavoritesAllAdapter;
    }

    public FavoritesAdapter getCommunityWeekAdapter() {
        return communityFavoritesWeekAdapter;
    }

	public long getLastRecipe() {
		return lastRecipe;
	}

	public void setLastRecipe(long lastRecipe) {
		this.lastRecipe = lastRecipe;
	}

}
