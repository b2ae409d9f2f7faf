/*
 * Lists recipes in a RecyclerView from one of three DataManager sources chosen by Type: the user's
 * own favourites, or community favourites for the week or for all time. updateRecipes reloads the
 * list and toggles an optional empty-state view. updateContent also redraws the rows. Each row is
 * a FavoriteHolder built from recipe_detailed_cell and told whether the list is personal.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.holder.DetailedRecipeHolder;
import cc.fuze.forksoverknives.holder.FavoriteHolder;
import cc.fuze.forksoverknives.util.DataManager;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter<DetailedRecipeHolder> {


    private ArrayList<Recipe> recipes;
    private View emptyBackground;
    private Context context;
    private LayoutInflater inflater;
    private Type type;

    /**
     * The constructor loads recipes at once. At that point emptyBackground is still null, so the
     * empty-state view reacts only to updates made after setEmptyBackground.
     */
    public FavoritesAdapter(Context context, Type type) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
        updateRecipes();
    }

    public void setEmptyBackground(View emptyBackground) {
        this.emptyBackground = emptyBackground;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public ArrayList<Recipe> getRecipes() {
        return recipes;
    }

    /**
     * Replaces the list without notifying the RecyclerView; the caller must trigger a redraw.
     */
    public void setRecipes(ArrayList<Recipe> recipes) {
        this.recipes = recipes;
    }

    @Override
    public DetailedRecipeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.recipe_detailed_cell, viewGroup, false);
        // The holder flag is true only for the PERSONAL type.
        return new FavoriteHolder(v, type == Type.PERSONAL);
    }

    @Override
    public void onBindViewHolder(DetailedRecipeHolder favoriteHolder, int i) {
        favoriteHolder.bindRecipe(recipes.get(i));
    }

    public DataManager getDataManager() {
        return DataManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }

    public void updateRecipes () {
        // PERSONAL has no case of its own and falls to default, which loads the user's favourites.
        switch (type) {
            case COMMUNITY_ALL:
                recipes = getDataManager().getCommunityFavoritesAll();
                break;
            case COMMUNITY_WEEK:
                recipes = getDataManager().getCommunityFavoritesWeek();
                break;
            default:
                recipes = getDataManager().getFavorites();
                break;
        }

        if (emptyBackground != null) {
            if (recipes.isEmpty()) {
                // The 1000 ms fade-in runs only when the view becomes visible, so repeated empty
                // reloads do not restart it.
                if (emptyBackground.getVisibility() != View.VISIBLE) {
                    AlphaAnimation alpha = new AlphaAnimation(0.0F , 1.0F);
                    alpha.setDuration(1000);
                    emptyBackground.setAnimation(alpha);
                    emptyBackground.animate();
                    emptyBackground.setVisibility(View.VISIBLE);
                }
            } else {
                // INVISIBLE hides the empty-state view but keeps its layout space.
                emptyBackground.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reloads from the current source and redraws all rows; call it after favourites change.
     */
    public void updateContent() {
        updateRecipes();
        super.notifyDataSetChanged();
    }

    public enum Type {
        PERSONAL,
        COMMUNITY_WEEK,
        COMMUNITY_ALL;
    }
}
