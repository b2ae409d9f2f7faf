/*
 * Starts the launcher activity, taps onboarding's done button, follows to Home and reads its
 * category list. Titles and counts are paired by position, and the last row, Contributors, shows a
 * fixed string where a count would be.
 */
package cc.fuze.forksoverknives;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppTest {

    /** The launcher activity leads to Home, whose list shows the sample's categories with their counts; 16 and 18 never show. */
    @Test
    public void launcherReachesHomeWithCategories() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        settle();
        splash.findViewById(R.id.onboarding_done).performClick();
        HomeActivity home = follow(splash, HomeActivity.class);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.pull_to_refresh_list_view);
        List<String> rows = new ArrayList<>();
        List<String> counts = texts(list, R.id.recipe_count);
        for (String title : texts(list, R.id.category_title))
            rows.add(title + ": " + counts.get(rows.size()));
        assertEquals(Arrays.asList("Hearty Breakfasts: 2 Recipes", "Soups & Stews: 3 Recipes", "Pasta Dishes: 2 Recipes",
                "Fresh Salads: 2 Recipes", "Veggie Burgers: 2 Recipes", "Baked Desserts: 1 Recipes",
                "Contributors: " + home.getString(R.string.contributors_text)), rows);
    }
}
