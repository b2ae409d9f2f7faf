/*
 * Displays one recipe category: its name, recipe count, icon, cover image, and a recipe list sized
 * to fit all rows. The category id comes from the arguments bundle that newInstance sets.
 * onViewCreated loads the category and its recipes from the database singleton and fills the
 * views, and getTitle reads the loaded category afterwards.
 */
package cc.fuze.forksoverknives.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.Category;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.util.CoverSize;
import cc.fuze.forksoverknives.util.Utils;

import java.util.ArrayList;

public class CategoryFragment extends TransparentActionBarFragment {

    private RecyclerView listView;
    private Category category;

    @Override
    public String getTitle() {
        // Returns an empty title until onViewCreated has loaded the category.
        return category != null ? category.getName() : "";
    }

    public static CategoryFragment newInstance(long categoryId) {
        CategoryFragment myFragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putLong("category_id", categoryId);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing argument falls back to id 0.
        long id = getArguments().getLong("category_id", 0);
        category = RecipeDatabase.getInstance(view.getContext()).getCategory(id);
        TextView title = (TextView) view.findViewById(R.id.category_title);
        TextView count = (TextView) view.findViewById(R.id.category_recipes_counter);
        ImageView cover = (ImageView) view.findViewById(R.id.category_cover);
        ImageView icon = (ImageView) view.findViewById(R.id.category_icon);
        title.setText(category.getName());
        count.setText(category.getCount() + " Recipes");
        icon.setImageResource(getCircleResource(category.getName()));

        // A bundled cover resource takes priority; only a zero resource id falls back to loading
        // the medium cover URL.
        if(category.getCoverResId() != 0)
            cover.setImageResource(category.getCoverResId());
        else
            Utils.loadImage(category.getCoverUrl(CoverSize.MEDIUM), cover);

        ArrayList<Recipe> recipes = RecipeDatabase.getInstance(view.getContext()).getRecipes(id);
        listView = (RecyclerView) view.findViewById(R.id.category_list_view);
        ViewGroup.LayoutParams par = listView.getLayoutParams();
        int height = (int) getResources().getDimension(R.dimen.category_recipe_height);
        int offset = Utils.getPixels(view.getContext(), 10);
        // The list height is set to one row height per recipe plus the converted offset of 10; for
        // example, rows of 120 px, 4 recipes and a 20 px offset give 4 × 120 + 20 = 500 px.
        par.height = height * recipes.size() + offset;
        listView.setLayoutParams(par);
        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();
    }

    @Override
    public int getHeaderHeight() {
        return (int) getResources().getDimension(R.dimen.triangle_height);
    }

    /**
     * Picks an icon by testing the title's prefix or suffix in a fixed order, and the first match
     * wins. A title such as "Baked Desserts" gets the desserts icon, because the suffix test comes
     * before the "Baked" prefix test. Titles that match none keep the featured icon.
     */
    public int getCircleResource(String title) {
        int res = R.drawable.featured_icon;
        if (title.endsWith("Burgers")) {
            res = R.drawable.burgers_icon;
        } else if (title.endsWith("Breakfasts")) {
            res = R.drawable.breakfasts_icon;
        } else if (title.endsWith("Casseroles")) {
            res = R.drawable.casseroles_icon;
        } else if (title.endsWith("Desserts")) {
            res = R.drawable.desserts_icon;
        } else if (title.endsWith("Grains")) {
            res = R.drawable.grains_icon;
        } else if (title.startsWith("Pasta")) {
            res = R.drawable.pasta_icon;
        } else if (title.startsWith("Soups")) {
            res = R.drawable.soups_icon;
        } else if (title.endsWith("Salads")) {
            res = R.drawable.salads_icon;
        } else if (title.endsWith("Sauces")) {
            res = R.drawable.condiments_icon;
        }else if (title.startsWith("Baked")) {
            res = R.drawable.baked_icon;
        }
        return res;
    }
}
