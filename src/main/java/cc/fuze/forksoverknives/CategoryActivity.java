/*
 * Shows one recipe category, found by the category_id extra: its name, recipe count, icon, a
 * blurred cover and a list of its recipes. onCreate reads the category and its recipes from
 * RecipeDatabase and closes the screen when no category matches. getCover and getHeaderHeight give
 * the base activity the cover view and the header size. recipePressed opens the tapped recipe in
 * RecipeActivity.
 */
package cc.fuze.forksoverknives;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fuze.forksoverknives.adapter.RecipeListAdapter;
import cc.fuze.forksoverknives.database.Category;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.util.BlurBitmapDisplayer;
import cc.fuze.forksoverknives.util.CoverSize;
import cc.fuze.forksoverknives.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class CategoryActivity extends TransparentActionBarActivity {
    private Category category;
    private ImageView cover;
    private RecyclerView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);

        // A missing extra gives 0, which reaches getCategory like any other id. A null result ends
        // the activity before any view is touched, so cover stays null.
        long id = getIntent().getLongExtra("category_id", 0);
        category = RecipeDatabase.getInstance(this).getCategory(id);
        if (category == null) {
            finish();
        } else {
            TextView title = (TextView) findViewById(R.id.category_title);
            TextView count = (TextView) findViewById(R.id.category_recipes_counter);
            cover = (ImageView) findViewById(R.id.category_cover);
            ImageView icon = (ImageView) findViewById(R.id.category_icon);

            title.setText(category.getName());
            count.setText(category.getCount() + " Recipes");
            icon.setImageResource(getCircleResource(category.getName()));

            // A non-zero resource id means a bundled cover, which is decoded and blurred here with
            // radius 6. Otherwise the cover is fetched from its medium-size URL and blurred by the
            // displayer as it loads.
            if (category.getCoverResId() != 0) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), category.getCoverResId());
                Bitmap bl = BlurBitmapDisplayer.fastBlur(this, bm, 6);
                cover.setImageBitmap(bl);
                // fastBlur may hand back the source bitmap, so the original is recycled only when
                // a separate blurred bitmap came back.
                if (!bm.isRecycled() && !bl.equals(bm)) bm.recycle();
            } else {
                DisplayImageOptions options = Utils.getBaseOptionsBuilder().displayer(
                        new BlurBitmapDisplayer(getApplicationContext(), 6)).build();
                Utils.loadImage(category.getCoverUrl(CoverSize.MEDIUM), cover, options);
            }

            listView = (RecyclerView) findViewById(R.id.category_list_view);
            ArrayList<Recipe> recipes = RecipeDatabase.getInstance(this).getRecipes(id);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(new RecipeListAdapter(this, recipes, true));
            ViewGroup.LayoutParams par = listView.getLayoutParams();
            int height = (int) getResources().getDimension(R.dimen.category_recipe_height);
            int offset = Utils.getPixels(this, 5);
            // Fixes the list height at one row per recipe plus the offset; for example, 4 recipes
            // at 120 px each with a 10 px offset give 490 px.
            par.height = recipes.size() * height + offset;
            listView.setLayoutParams(par);
            listView.requestLayout();

            setTitle(category.getName());
        }

    }

    @Override
    public int getHeaderHeight() {
        return (int) getResources().getDimension(R.dimen.triangle_height);
    }

    /**
     * Returns the right icon for the given category
     *
     * @param title    Category name
     * @return         Resource id
     */
    public int getCircleResource(String title) {
        // The tests run in order and the first match wins. Pasta, Soups and Baked match a prefix
        // and the rest match a suffix, so "Soups and Salads" gets soups_icon, not salads_icon. A
        // name that matches none gets featured_icon.
        return title.endsWith("Burgers") ? R.drawable.burgers_icon:
               title.endsWith("Breakfasts") ? R.drawable.breakfasts_icon:
               title.endsWith("Casseroles") ? R.drawable.casseroles_icon:
               title.endsWith("Desserts") ? R.drawable.desserts_icon:
               title.endsWith("Grains") ? R.drawable.grains_icon:
               title.startsWith("Pasta") ? R.drawable.pasta_icon:
               title.startsWith("Soups") ? R.drawable.soups_icon:
               title.endsWith("Salads") ? R.drawable.salads_icon:
               title.endsWith("Sauces") ? R.drawable.condiments_icon:
               title.startsWith("Baked") ? R.drawable.baked_icon:
                                           R.drawable.featured_icon;
    }

    @Override
    public void recipePressed(View view) {
        // The tapped view's parent must hold a recipe_new_banner view. A visible banner fades out
        // and is set GONE; findViewById on a view with that id returns the view itself.
        View banner = ((View) view.getParent()).findViewById(R.id.recipe_new_banner);
        if (banner.getVisibility() == View.VISIBLE) {
            banner.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_out));
            banner.findViewById(R.id.recipe_new_banner).setVisibility(View.GONE);
        }
        Intent intent = new Intent(this, RecipeActivity.class);
        // The tag must be the recipe's id as a Long, or the cast fails.
        intent.putExtra("recipe_id", ((Long) view.getTag()).longValue());
        intent.putExtra("from_categories", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_entering, R.anim.shrink_and_fade_out);
    }

    @Override
    public ImageView getCover() {
        return cover;
    }
}
