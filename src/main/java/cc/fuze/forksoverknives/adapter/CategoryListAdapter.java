/*
 * Feeds a RecyclerView with one cell per category loaded from RecipeDatabase, followed by a single
 * extra cell for contributors. The constructor and updateContent both fetch the category list.
 * onBindViewHolder sends positions inside that list to bindCategory and the one position past its
 * end to bindContributors. Each holder records an id, the category id or 0 for contributors, both
 * as the cover's tag and for getId.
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
import cc.fuze.forksoverknives.database.Category;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.util.BitmapWorkerTask;
import cc.fuze.forksoverknives.util.CoverSize;
import cc.fuze.forksoverknives.util.Utils;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryHolder> {

    ArrayList<Category> categories;
    Context context;
    LayoutInflater inflater;



    public CategoryListAdapter(LayoutInflater inflater) {
        this.context = inflater.getContext();
        categories = RecipeDatabase.getInstance(context).getCategories();
        this.inflater = inflater;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CategoryHolder(inflater.inflate(R.layout.category_list_cell, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder categoryHolder, int pos) {
        // Positions below the list size are categories; the position equal to the size is the
        // extra contributors row, so with 5 categories positions 0–4 are categories and 5 is
        // contributors.
        if (pos < categories.size()) {
            categoryHolder.bindCategory(categories.get(pos));
        } else {
            categoryHolder.bindContributors();
        }

    }

    @Override
    public int getItemCount() {
        // The extra one reserves the trailing contributors cell, so an empty category list still
        // shows that single row.
        return categories.size() + 1;
    }

    /**
     * Refetches the categories from the database and redraws every row; call it after the stored
     * categories change.
     */
    public void updateContent() {
        categories = RecipeDatabase.getInstance(context).getCategories();
        super.notifyDataSetChanged();
    }

    public class CategoryHolder extends RecyclerView.ViewHolder
    {
        private TextView title;
        private TextView count;
        private ImageView cover;
        private ImageView banner;

        private long id;

        public CategoryHolder(View itemView) {
            super(itemView);
            // Tagging the view with its holder lets code that holds only the view reach the
            // holder, for example to call getId.
            itemView.setTag(this);
            this.title = (TextView) itemView.findViewById(R.id.category_title);
            this.count = (TextView) itemView.findViewById(R.id.recipe_count);
            this.cover = (ImageView) itemView.findViewById(R.id.category_cover);
            this.banner = (ImageView) itemView.findViewById(R.id.category_new_banner);

        }

        public void bindCategory(Category category) {
            this.id = category.getId();
            title.setText(category.getName());
            count.setText(category.getCount() + " Recipes");
            count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recipes_counter_forks, 0, 0, 0);

            // The cover carries the same id as its tag that getId returns.
            cover.setTag(id);

            // With a bundled cover resource, the thumbnail resource shows at once and
            // BitmapWorkerTask then loads the cover resource; otherwise the medium-size cover URL
            // is loaded through Utils.loadImage.
            if (category.getCoverResId() > 0) {
                cover.setImageResource(category.getThumbResId());
                new BitmapWorkerTask(cover).execute(category.getCoverResId());
            } else {
                Utils.loadImage(category.getCoverUrl(CoverSize.MEDIUM), cover);
            }

            // Visibility is set in both branches because a recycled holder keeps the banner state
            // of the category it showed before.
            if (category.getNewCount() > 0) {
                banner.setVisibility(View.VISIBLE);
            } else {
                banner.setVisibility(View.GONE);
            }


        }

        public void bindContributors() {
            // Id 0 marks the contributors row, both for getId and in the cover tag.
            this.id = 0;
            title.setText(R.string.contributors_title);
            count.setText(R.string.contributors_text);
            // Clears the fork icon that bindCategory sets, since this holder may earlier have
            // shown a category.
            count.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            cover.setTag(id);

            banner.setVisibility(View.GONE);

            cover.setImageResource(R.drawable.ic_home_contributors_thumb);
            new BitmapWorkerTask(cover).execute(R.drawable.ic_home_contributors);
        }

        public long getId() {
            return id;
        }
    }

}
