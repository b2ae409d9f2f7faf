/*
 * Lists every chef from RecipeDatabase under a cover image. Tapping a row opens that chef's page
 * with from_contributors set, which makes ChefActivity also list the chef's recipes.
 */
package cc.fuze.forksoverknives;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.fuze.forksoverknives.adapter.ChefListAdapter;
import cc.fuze.forksoverknives.database.Chef;
import cc.fuze.forksoverknives.database.RecipeDatabase;

import java.util.ArrayList;

/**
 * Contains list of contributors.
 */
public class ContributorsActivity extends TransparentActionBarActivity {
    private ImageView cover;
    private RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contributors_activity);

        cover = (ImageView)findViewById(R.id.contributors_cover);

        listView = (RecyclerView)findViewById(R.id.contributors_list_view);
        ArrayList<Chef> chefs = RecipeDatabase.getInstance(this).getChefs();
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new ChefListAdapter(this, chefs));
        ViewGroup.LayoutParams par = listView.getLayoutParams();
        int height = (int) getResources().getDimension(R.dimen.contributor_cell_height);
        // The list gets an explicit height of one cell per chef, with no extra offset; for
        // example, 12 chefs at 80 px give 960 px.
        par.height = chefs.size() * height;
        listView.setLayoutParams(par);
        listView.requestLayout();


        setTitle("Contributors");
    }

    @Override
    public int getHeaderHeight() {
        // The header height is the triangle_height dimension in whole pixels.
        return getResources().getDimensionPixelSize(R.dimen.triangle_height);
    }

    public void contributorPressed(View view) {
        Intent intent = new Intent(this, ChefActivity.class);
        // The row tag must be the chef's id as a Long, passed on as the chef_id extra.
        intent.putExtra("chef_id", (Long) view.getTag());
        intent.putExtra("from_contributors", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_entering, R.anim.shrink_and_fade_out);
    }

    @Override
    public ImageView getCover() {
        return cover;
    }
}
