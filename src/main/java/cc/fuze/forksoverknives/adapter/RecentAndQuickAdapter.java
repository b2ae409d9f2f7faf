/*
 * Shows either recently added recipes or quick meals in detailed recipe cells. setType picks the
 * query, reloads the list from RecipeDatabase and tells the RecyclerView to redraw. Until setType
 * is first called, the list is empty and no rows are shown.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.holder.DetailedRecipeHolder;

import java.util.ArrayList;

public class RecentAndQuickAdapter extends RecyclerView.Adapter<DetailedRecipeHolder>  {

    private Type type;
    private LayoutInflater inflater;
    private ArrayList<Recipe> recipes;
    private Context context;


    public RecentAndQuickAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recipes = new ArrayList<>();
    }

    public void setType(Type type) {
        this.type = type;

        // The list must be replaced before the notify, so the redraw reads the new recipes and
        // their count.
        updateRecipes();
        this.notifyDataSetChanged();
    }


    @Override
    public DetailedRecipeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DetailedRecipeHolder(inflater.inflate(R.layout.recipe_detailed_cell, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(DetailedRecipeHolder holder, int i) {
        holder.bindRecipe(recipes.get(i));
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }


    private void updateRecipes() {
        // Any type other than RECENT, including a null type, loads quick meals.
        if (type == Type.RECENT)
            recipes = RecipeDatabase.getInstance(context).getRecentlyAdded();
        else
            recipes = RecipeDatabase.getInstance(context).getQuickMeals();
    }


    /**
     * Chooses which database query setType loads.
     */
    public enum Type {QUICK, RECENT}
}
