/*
 * Fills one list row with a recipe's title, serving count, prep time, small cover image and "new"
 * banner, using views looked up once in the constructor. bindRecipe keeps the recipe id in a field
 * that subclasses read, and also puts that id on the clickable area as its tag, so click handlers
 * can tell which recipe the row shows.
 */
package cc.fuze.forksoverknives.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.util.CoverSize;
import cc.fuze.forksoverknives.util.Preferences;
import cc.fuze.forksoverknives.util.Utils;

public class DetailedRecipeHolder extends RecyclerView.ViewHolder {

	long id;
	TextView title;
	TextView quantity;
	ImageView cover;
	TextView time;
	View clickable;
	ImageView banner;

	public DetailedRecipeHolder(View itemView) {
		super(itemView);
		title = (TextView) itemView.findViewById(R.id.title_recipe);
		quantity = (TextView) itemView.findViewById(R.id.qty_serves);
		cover = (ImageView) itemView.findViewById(R.id.image_recipe);
		time = (TextView) itemView.findViewById(R.id.time_recipe);
		clickable = itemView.findViewById(R.id.recipe_detailed_clickable);
		banner = (ImageView) itemView.findViewById(R.id.recipe_new_banner);
	}

	public void bindRecipe(Recipe recipe) {
		id = recipe.getId();
		if (title != null && recipe != null) {
			title.setText(recipe.getTitle());
			quantity.setText(String.valueOf(recipe.getQuantity()));
			time.setText(String.valueOf(recipe.getPrepTime()));
			Utils.loadImage(recipe.getCoverUrl(CoverSize.SMALL), cover);
			clickable.setTag(recipe.getId());
			// The banner is set both ways on every bind because rows are reused; without the GONE
			// branch, a row that once showed a new recipe would keep its banner for older ones.
			if (Preferences.isNew(title.getContext(), recipe)) {
				banner.setVisibility(View.VISIBLE);
			} else {
				banner.setVisibility(View.GONE);
			}
		}
	}

}
