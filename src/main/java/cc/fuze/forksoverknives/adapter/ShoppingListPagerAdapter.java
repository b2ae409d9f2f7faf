/*
 * Supplies the two pages of a shopping-list pager: position 0 is a by-aisle HeaderListView and any
 * other position a by-recipe ListView, both bound to adapter instances held by DataManager, so
 * page views share data with the rest of the app. Each page view serves as its own key object.
 * notifyDataSetChanged shows or hides an empty-state background based on the by-aisle list and
 * then refreshes both shared adapters.
 */
package cc.fuze.forksoverknives.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.util.DataManager;

import com.applidium.headerlistview.HeaderListView;

public class ShoppingListPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private View emptyBackground;

    public ShoppingListPagerAdapter(LayoutInflater inflater, View emptyBackground) {
        this.inflater = inflater;
        this.emptyBackground = emptyBackground;
    }

    public int getCount() {
        return 2;
    }

    /**
     * instantiateItem returns the inflated view itself as the page key, so identity comparison is
     * enough.
     */
    public boolean isViewFromObject(View view, Object obj) {
        return obj == view;
    }

    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: return inflater.getContext().getString(R.string.by_aisle);
            // Any position other than 0 gets the by-recipe title, matching instantiateItem's
            // default branch.
            default: return inflater.getContext().getString(R.string.by_recipe);
        }
    }

    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup layout;
        switch(position) {
            case 0:
                layout = (HeaderListView) inflater.inflate(R.layout.slist_by_aisle, container, false);
                ((HeaderListView) layout).getListView().setDividerHeight(0);
                ((HeaderListView) layout).setAdapter(DataManager.getInstance().getSLByAisleAdapter());
                // The by-aisle adapter receives this page's context, while the by-recipe adapter
                // below receives the inflater, whose context its dialogs use.
                DataManager.getInstance().getSLByAisleAdapter().setContext(inflater.getContext());
                container.addView(layout);
                break;
            default:
                layout = (ListView) inflater.inflate(R.layout.slist_by_recipe, container, false);
                ((ListView) layout).setDividerHeight(0);
                ((ListView) layout).setAdapter(DataManager.getInstance().getSLByRecipeAdapter());
                DataManager.getInstance().getSLByRecipeAdapter().setInflater(inflater);
                container.addView(layout);
                break;
        }
        return layout;
    }

    public void notifyDataSetChanged() {
        // Emptiness is judged from the by-aisle list only; the one-second fade-in starts only when
        // the background is not already visible, so repeated calls don't restart it.
        if (DataManager.getInstance().getByAisleList().isEmpty()) {
            if(emptyBackground.getVisibility() != View.VISIBLE) {
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(1000);
                emptyBackground.setAnimation(animation);
                emptyBackground.animate();
                emptyBackground.setVisibility(View.VISIBLE);
            }
        } else {
            // If there's items in shopping list, always make it hidden, no need for history
            emptyBackground.setVisibility(View.INVISIBLE);
        }
        // Both shared adapters are refreshed; the by-recipe one reloads its own data in its
        // override before redrawing.
        DataManager.getInstance().getSLByAisleAdapter().notifyDataSetChanged();
        DataManager.getInstance().getSLByRecipeAdapter().notifyDataSetChanged();
    }
}
