/*
 * Pages through a recipe's steps for landscape display, with a blank page before the first step
 * and another after the last. For example, 3 steps give 5 pages, and pages 1 to 3 show steps 0 to
 * 2. A step that has ingredients uses a double card showing its HTML-formatted ingredients plus
 * its description. Other steps use a simple card with only the description.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.Step;

import java.util.ArrayList;

public class LandscapeModeAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    Recipe recipe;
    ArrayList<Step> steps;

    public LandscapeModeAdapter(Context context, Recipe recipe) {
        this.recipe = recipe;
        this.steps = recipe.getSteps(context);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override public int getCount() {
        // The 2 extra pages are the blank padding pages at each end.
        return steps.size() + 2;
    }

    @Override public Object instantiateItem(ViewGroup parent, int position) {

        // Padding pages are plain Views that are returned but never added to the parent; only step
        // cards are added.
        View view;
        // Padding position
        if (position == getCount() - 1 || position == 0)
            view = new View(context);
        else {
            Step step = steps.get(position - 1);

            if (step.getIngredients().size() > 0) {
                view = inflater.inflate(R.layout.recipe_landscape_card_double, parent, false);
                TextView ingredients = (TextView) view.findViewById(R.id.landscape_step_ingredients);
                // Html.fromHtml turns the step's formatted ingredient string into styled text,
                // which is stored as a spannable buffer.
                ingredients.setText(Html.fromHtml(step.getFormattedIngredients()), TextView.BufferType.SPANNABLE);
            } else {
                view = inflater.inflate(R.layout.recipe_landscape_card_simple, parent, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.landscape_step);
            textView.setText(step.getDescription());
            parent.addView(view);
        }

        return view;
    }

    @Override public boolean isViewFromObject(View view, Object inobj) {
        // Each page's key object is its own view.
        return inobj == view;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }
}
