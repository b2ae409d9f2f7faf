/*
 * RecyclerView adapter that shows a list of recipes using the category_cell layout. Each
 * RecipeHolder looks up its views once, and bindRecipe fills them for the recipe at each position.
 * Each cell shows the title, a cover loaded from both the small and medium URLs, and a banner that
 * is visible only when Preferences marks the recipe as new. The recipe id is stored as the tag of
 * the cell's pressable view.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.util.CoverSize;
import cc.fuze.forksoverknives.util.Preferences;
import cc.fuze.forksoverknives.util.Utils;

import java.util.ArrayList;

public class RVRecipeListAdapter extends RecyclerView.Adapter<RVRecipeListAdapter.RecipeHolder> {

    Context context;
    ArrayList<Recipe> recipes;
    LayoutInflater inflater;
    boolean fromCategories;

    public RVRecipeListAdapter(Context context, ArrayList<Recipe> recipes, boolean fromCategories) {
        this.context = context;
        // Keeps the caller's list itself; its size and order drive getItemCount and binding.
        this.recipes = recipes;
        this.fromCategories = fromCategories;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecipeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.category_cell, parent, false);
        return new RecipeHolder(view);
    }

    @Override
    public void onBindViewHolder(RecipeHolder holder, int position) {
        holder.bindRecipe(recipes.get(position));
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }

    public class RecipeHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView cover;
        View pressable;
        ImageView banner;

        public RecipeHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.category_title);
            cover = (ImageView) itemView.findViewById(R.id.category_cover);
            pressable = itemView.findViewById(R.id.category_pressable);
            banner = (ImageView) itemView.findViewById(R.id.recipe_new_banner);
        }

        /**
         * Every field is set again on each bind, and the banner is set in both branches, so a
         * recycled holder never keeps the previous recipe's title, tag or banner.
         */
        public void bindRecipe(Recipe recipe) {
            title.setText(recipe.getTitle());
            Utils.loadImage(recipe.getCoverUrl(CoverSize.SMALL), recipe.getCoverUrl(CoverSize.MEDIUM), cover);

            // A handler on the pressable view can read this tag to know which recipe id the cell
            // shows.
            pressable.setTag(recipe.getId());

            // Checks if recipe is new
            if (Preferences.isNew(banner.getContext(), recipe))
                banner.setVisibility(View.VISIBLE);
            else
                banner.setVisibility(View.GONE);
        }
    }
}
