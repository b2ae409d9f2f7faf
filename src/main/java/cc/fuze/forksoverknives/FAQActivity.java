/*
 * Shows the nutritional FAQ as an expandable list under a parallax cover, where opening one answer
 * closes the one already open. Group clicks and collapse callbacks share previous and current. A
 * click collapses the open group, and that group's collapse callback then expands the newly chosen
 * one after 150 ms. The scroll listener shifts the cover and fades the toolbar in as the header
 * scrolls away.
 */
package cc.fuze.forksoverknives;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import cc.fuze.common.view.NotifyingListView;
import cc.fuze.forksoverknives.adapter.FAQAdapter;
import cc.fuze.forksoverknives.util.Utils;

/**
 * FAQ activity.
 */
public class FAQActivity extends TransparentActionBarActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener {
    private NotifyingListView mainList;
    private ImageView cover;

    private boolean isActionBarTransparent = true;
    /**
     * The previously and currently chosen group positions; -1 means no group is chosen.
     */
    private int previous = -1;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_activity);

        setTitle("Nutritional FAQ");

        cover = (ImageView)findViewById(R.id.faq_cover);
        mainList = (NotifyingListView)findViewById(R.id.notifying_list_view);

        // default settings
        mainList.setGroupIndicator(null);
        mainList.setDividerHeight(0);
        mainList.setChildDivider(null);
        mainList.setScrollContainer(false);

        // add listeners
        mainList.setOnGroupClickListener(this);
        mainList.setOnGroupCollapseListener(this);

        // add header and footer
        mainList.addHeaderView(LayoutInflater.from(this).inflate(R.layout.faq_header, mainList, false));
        View view = new View(this);
        // The footer's height is Utils.getPixels(this, 20), drawn in the grey cell colour.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getPixels(this,20)));
        view.setBackgroundColor(getResources().getColor(R.color.grey_cell_bg));
        mainList.addFooterView(view);

        // set adapter
        mainList.setAdapter(new FAQAdapter(this));

        mainList.setOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Trace: with nothing open, tapping 2 leaves previous at -1 and expands 2. Tapping 5 then
        // collapses 2, and onGroupCollapse expands 5. Tapping 5 again collapses 5 and resets both
        // to -1. Returning true stops the list's own expand or collapse.
        previous = current;
        current = groupPosition;
        if (previous != -1) {
            mainList.collapseGroup(previous);
        } else {
            mainList.expandGroup(current);
        }
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // A collapse of a group other than current is the first half of a switch, so current is
        // expanded after the delay. A collapse of current itself means the open answer was closed.
        if (current != groupPosition) {
            mainList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainList.expandGroup(current);
                }
            }, 150);
        } else {
            previous = -1;
            current = -1;
        }
    }

    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.triangle_height);
    }

    @Override
    public ImageView getCover() {
        return cover;
    }

    /**
     * OnScrollChangedListener to parallax scroll the cover photo.
     */
    private NotifyingListView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingListView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(ListView list, int l, int t, int oldl, int oldt) {
            int headerHeight = (int)getResources().getDimension(R.dimen.recipe_header_padding);
            toolbar = (Toolbar)findViewById(R.id.action_bar);
            View c = list.getChildAt(0);
            // top is how far the header has scrolled. Once the header row is off screen, top is
            // taken as twice headerHeight, which counts as fully scrolled.
            int top = c == null || list.getFirstVisiblePosition() != 0 ? headerHeight * 2 : -c.getTop();
            isActionBarTransparent = (top < headerHeight);
            if (isActionBarTransparent) {
                toolbar.setNavigationIcon(R.drawable.ic_menu_light);
                updateIcons();
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_menu_dark);
                updateIcons();
            }

            // Shifts the cover up by 60 % of the scroll for the parallax effect; for example, top
            // 100 gives 60 px.
            int padding = (int)(top * 0.6);
            cover.setPadding(0, -padding, 0, padding);

            // Alpha stays 0 until top reaches four-fifths of headerHeight and rises to 255 at
            // headerHeight. With headerHeight 100, top 90 gives 127.
            int alpha = Math.max(0, Math.min(255, (((top - (4*headerHeight)/5) * 255) * 5) / headerHeight));
            toolbar.setTitleTextColor(Color.argb(alpha, 112, 112, 112));
            toolbar.setBackgroundColor(Color.argb(alpha, 248, 248, 248));
            toolbar.invalidate();
        }
    };

    /**
     * Collapsing current triggers onGroupCollapse, which resets the selection to -1.
     */
    public void answerPressed(View view) {
        if (current >= 0) {
            mainList.collapseGroup(current);
        }
    }

}
