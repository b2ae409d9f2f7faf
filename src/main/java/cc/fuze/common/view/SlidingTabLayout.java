/*
 * Builds one equal-width TextView tab per title and tracks the chosen one in selected. highlight
 * restyles the tabs and invalidates, and dispatchDraw then paints the bar under the selected
 * child. A click goes through setSelected, which either moves the attached ViewPager or, when
 * viewPager is null, changes the header's visible sections and the adapters in the tag. In pager
 * mode the pager's page listener calls highlight as well, so swipes also move the highlight.
 */
package cc.fuze.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.adapter.IngredientListAdapter;
import cc.fuze.forksoverknives.adapter.StepListAdapter;

/**
 * Horizontal strip of tabs; the selected one is bold, coloured and underlined. It either follows
 * a ViewPager (setViewPager) or, in the recipe header (populateTabStrip), switches the header's
 * sections itself: 0 summary, 1 ingredients, 2 method. There the tag must be the
 * Pair<IngredientListAdapter, StepListAdapter> of the recipe.
 */
public class SlidingTabLayout extends LinearLayout {
    /**
     * Read once in the constructor. barHeight is 3 dp in pixels: 6 px at a density of 2. It also
     * sets the tab padding.
     */
    private final int selectedColor, normalColor, barHeight;
    private final Paint barPaint = new Paint();
    private ViewPager viewPager;
    /**
     * -1 means no tab is selected. getChildAt(-1) returns null, so dispatchDraw draws no bar.
     */
    private int selected = -1;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        selectedColor = getResources().getColor(R.color.menu_item_selected);
        normalColor = getResources().getColor(R.color.text_black_56);
        barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        barPaint.setColor(selectedColor);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The pager's adapter must already be set. Its page count and titles are read once here,
        // so later adapter changes do not rebuild the tabs.
        PagerAdapter adapter = pager.getAdapter();
        CharSequence[] titles = new CharSequence[adapter.getCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = adapter.getPageTitle(i);
        addTabs(titles);
        highlight(pager.getCurrentItem());
        // Keeps the highlight in step when the page changes by swiping or by setCurrentItem.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
    }

    /**
     * Builds the tabs without a pager, the first one selected.
     */
    public void populateTabStrip(String... titles) {
        // A null pager switches setSelected to header mode.
        viewPager = null;
        addTabs(titles);
        // This only marks tab 0. showSection is not called, so the header's sections keep their
        // current visibility until a tab is clicked or setSelected is called.
        highlight(0);
    }

    /**
     * Selects a tab: moves the pager, or without one does the tab's work in the recipe header.
     */
    public void setSelected(int position) {
        highlight(position);
        // In pager mode the page listener runs highlight a second time for the same position.
        if (viewPager != null)
            viewPager.setCurrentItem(position);
        else
            showSection(position);
    }

    private void addTabs(CharSequence[] titles) {
        removeAllViews();
        // The previous children are gone, so an old index must not stay selected.
        selected = -1;
        // Four times the bar height: 24 px at a density of 2.
        int padding = barHeight * 4;
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(normalColor);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the tab already selected does nothing, so the pager is not reset
                    // and the section is not shown again.
                    if (position != selected)
                        setSelected(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share. Three tabs on a 360 dp strip
            // get 120 dp each, with the padding inside that share.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void highlight(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because addTabs is the only place that adds children.
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == position ? selectedColor : normalColor);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        // invalidate makes dispatchDraw run again, so the bar moves to the new tab.
        invalidate();
    }

    /**
     * Recipe header: shows the summary on tab 0 and the ingredients on tab 1, the shopping list
     * shortcut on tab 1 only, and the method rows on tab 2 only.
     */
    @SuppressWarnings("unchecked")
    private void showSection(int position) {
        View header = this;
        ViewParent parent = getParent();
        // Walks up the ancestors until one contains recipe_summary, and stops at the top of the
        // tree when the parent is no longer a View. If no ancestor has it, the lookups below
        // return null and both visibility changes are skipped.
        while (header.findViewById(R.id.recipe_summary) == null && parent instanceof View) {
            header = (View) parent;
            parent = header.getParent();
        }
        View summary = header.findViewById(R.id.recipe_summary);
        if (summary != null)
            summary.setVisibility(position == 0 ? VISIBLE : GONE);
        View ingredients = header.findViewById(R.id.ingredients_list);
        if (ingredients != null)
            ingredients.setVisibility(position == 1 ? VISIBLE : GONE);

        // Without a Pair tag only the visibility changes happen. Either half of the pair may be
        // null.
        if (getTag() instanceof Pair) {
            Pair<IngredientListAdapter, StepListAdapter> adapters = (Pair<IngredientListAdapter, StepListAdapter>) getTag();
            if (adapters.first != null)
                adapters.first.updateShortcut(position);
            if (adapters.second != null)
                adapters.second.displayList(position == 2);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt returns null for -1 or any index outside the children, so nothing is drawn
        // before the first highlight.
        View tab = getChildAt(selected);
        if (tab != null)
            canvas.drawRect(tab.getLeft(), getHeight() - barHeight, tab.getRight(), getHeight(), barPaint);
    }
}
