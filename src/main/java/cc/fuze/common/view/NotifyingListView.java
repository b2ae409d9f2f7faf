/*
 * Forwards two kinds of scroll to one listener. The view's own offset changes arrive through
 * onScrollChanged. Row scrolling arrives through an AbsListView.OnScrollListener that init
 * installs, which turns it into the first visible child's upward displacement. lastTop carries the
 * previous displacement between row-scroll reports so it can be passed as oldt.
 */
package cc.fuze.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;

/**
 * ExpandableListView that reports every scroll to one listener. A list scrolls its rows without
 * changing the view's own scroll offset, so the list's scroll events are reported too, with t
 * being how far the first row has moved up (listeners usually recompute it themselves).
 */
public class NotifyingListView extends ExpandableListView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ListView list, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener onScrollChangedListener;
    /**
     * The t of the previous row-scroll report, passed as oldt in the next one; starts at 0.
     */
    private int lastTop;

    public NotifyingListView(Context context) {
        super(context);
        // Every constructor calls init, so the row-scroll listener is installed however the view
        // is created. A later setOnScrollListener call from outside replaces it, because a list
        // keeps only one such listener.
        init();
    }

    public NotifyingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotifyingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = getChildAt(0);
                // Example: the first child's top is at -40 px, so t is 40. With no children t is
                // 0. Only the first visible child is measured, so t drops back towards 0 when the
                // next row becomes first.
                int top = first == null ? 0 : -first.getTop();
                if (onScrollChangedListener != null)
                    onScrollChangedListener.onScrollChanged(NotifyingListView.this, 0, top, 0, lastTop);
                // Updated even when no listener is set, so the first report after one is set has a
                // current oldt.
                lastTop = top;
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null)
            onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }
}
