/*
 * Shows one chef, found by the chef_id extra: the name, an HTML biography in a WebView, a large
 * background cover and links to the chef's social pages. When the screen is opened from the
 * contributors list, it also shows the chef's recipes. onCreate fills everything from
 * RecipeDatabase and finishes at once if no chef matches. The content is faded in only after the
 * biography page has loaded. sharePressed opens the page for the tapped button, and recipePressed
 * opens a recipe the same way CategoryActivity does.
 */
package cc.fuze.forksoverknives;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fuze.forksoverknives.adapter.RecipeListAdapter;
import cc.fuze.forksoverknives.database.Chef;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.util.CoverSize;
import cc.fuze.forksoverknives.util.Utils;

import java.util.ArrayList;

/**
 * Chef details activity.
 */
public class ChefActivity extends TransparentActionBarActivity {
    private Chef chef;
    private ImageView cover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chef_activity);

        // A missing extra defaults to 0. A null chef finishes the activity and leaves cover null.
        long id = getIntent().getLongExtra("chef_id", 0);
        chef = RecipeDatabase.getInstance(this).getChef(id);

        if (chef == null) {
            finish();
        } else {
            TextView title = (TextView)findViewById(R.id.chef_title);
            WebView desc = (WebView)findViewById(R.id.chef_description);
            cover = (ImageView)findViewById(R.id.chef_cover);
            // set title & description
            title.setText(chef.getName());
            desc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            desc.setBackgroundColor(Color.TRANSPARENT);
            desc.loadDataWithBaseURL("file:///android_asset/", chef.getInfo(), "text/html", null, null);
            final View content = findViewById(R.id.chef_content);
            desc.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(url)));
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Fades the chef content in over 400 ms once the biography has rendered.
                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(400);
                    content.setAnimation(anim);
                    content.animate();
                    content.setVisibility(View.VISIBLE);
                }
            });

            // set cover
            Utils.loadImage(chef.getBackgroundUrl(CoverSize.LARGE), cover);

            TextView count = (TextView)findViewById(R.id.chef_recipe_count);
            RecyclerView listView = (RecyclerView)findViewById(R.id.chef_list_view);

            // only show recipe count, if we came from Contributors activity.
            listView.setLayoutManager(new LinearLayoutManager(this));
            // ContributorsActivity sets from_contributors to true; for any other caller the count
            // and list are hidden.
            if(getIntent().getBooleanExtra("from_contributors", false)) {
                ArrayList<Recipe> recipes = RecipeDatabase.getInstance(this).getChefRecipes(id);
                listView.setAdapter(new RecipeListAdapter(this, recipes, false));
                // Only exactly one recipe is singular: 1 gives "1 Recipe", while 0 and 2 give "0
                // Recipes" and "2 Recipes".
                count.setText(recipes.size() + " Recipe" + (recipes.size() != 1 ? "s" : ""));
                ViewGroup.LayoutParams par = listView.getLayoutParams();
                int height = (int) getResources().getDimension(R.dimen.category_recipe_height);
                int offset = Utils.getPixels(this, 5);
                // Uses the same sizing as the category list, rows times row height plus the
                // offset; for example, 2 rows of 120 px plus 10 px give 250 px.
                par.height = recipes.size() * height + offset;
                listView.setLayoutParams(par);
                listView.requestLayout();
            } else {
                count.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }

            // set title in action bar.
            setTitle(chef.getName());

            // hide social media buttons that do not apply
            if (chef.getFacebook().isEmpty()) {
                findViewById(R.id.chef_facebook).setVisibility(View.GONE);
            }
            if (chef.getGooglePlus().isEmpty()) {
                findViewById(R.id.chef_google).setVisibility(View.GONE);
            }
            if (chef.getInstagram().isEmpty()) {
                findViewById(R.id.chef_instagram).setVisibility(View.GONE);
            }
            if (chef.getTwitter().isEmpty()) {
                findViewById(R.id.chef_twitter).setVisibility(View.GONE);
            }
            if (chef.getWebsite().isEmpty()) {
                findViewById(R.id.chef_website).setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public int getHeaderHeight() {
        // The header height is the cover height less the action bar height; for example, 300 px
        // minus 56 px gives 244 px.
        return getResources().getDimensionPixelSize(R.dimen.cover_height) -
               getResources().getDimensionPixelSize(R.dimen.actionbar_height);
    }

    public void sharePressed(View view) {
        String link;
        // Each case opens the stored address for the tapped button's id; an id not listed does
        // nothing.
        switch (view.getId()) {
            case R.id.chef_facebook:
                try {
                    PackageManager packageManager = getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
                    if (packageInfo.versionCode >= 3002850) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + chef.getFacebook())));
                    }
                    break;
                } catch (PackageManager.NameNotFoundException e) {
                    link = chef.getFacebook();
                    startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(link)));
                    break;
                }
            case R.id.chef_google:
                link = chef.getGooglePlus();
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(link)));
                break;
            case R.id.chef_instagram:
                link = chef.getInstagram();
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(link)));
                break;
            case R.id.chef_twitter:
                link = chef.getTwitter();
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(link)));
                break;
            case R.id.chef_website:
                link = chef.getWebsite();
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(link)));
                break;
        }

    }

    @Override
    public void recipePressed(View view) {
        View banner = ((View) view.getParent()).findViewById(R.id.recipe_new_banner);
        if (banner.getVisibility() == View.VISIBLE) {
            banner.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_out));
            banner.findViewById(R.id.recipe_new_banner).setVisibility(View.GONE);
        }
        Intent intent = new Intent(this, RecipeActivity.class);
        intent.putExtra("recipe_id", ((Long) view.getTag()).longValue());
        // from_categories is set to true here as well, the same as on the category screen.
        intent.putExtra("from_categories", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_entering, R.anim.shrink_and_fade_out);
    }

    @Override
    public ImageView getCover() {
        return cover;
    }
}
