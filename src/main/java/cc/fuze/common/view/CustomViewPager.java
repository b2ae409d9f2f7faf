/*
 * A ViewPager subclass that adds no behaviour; both constructors only pass their arguments on to
 * ViewPager.
 */
package cc.fuze.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the tabbed menu pages (favorites, shopping list).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
