/*
 * Lists success stories from the recipe database in a RecyclerView and drives a scroll effect on
 * the cover image and toolbar. The list's height is set explicitly from the story count so every
 * row is laid out inside the enclosing scroll view. The scroll listener moves the cover at 60% of
 * the scroll offset, switches the menu icon at the header height, and fades in the toolbar title
 * and background over the last fifth of the header.
 */
package cc.fuze.forksoverknives.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.adapter.StoryListAdapter;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.database.Story;
import cc.fuze.forksoverknives.util.Utils;

import com.cyrilmottier.android.NotifyingScrollView;

import java.util.ArrayList;

public class SuccessFragment extends MenuFragment {
  private ImageView cover;
  private View rootView;
  private RecyclerView listView;

  @Override public View onCreateView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.success_fragment, container, false);
    return rootView;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final ArrayList<Story> stories = RecipeDatabase.getInstance(getActivity()).getStories();
    cover = (ImageView) rootView.findViewById(R.id.success_cover);
    listView = (RecyclerView) rootView.findViewById(R.id.success_list_view);

    listView.setLayoutManager(new LinearLayoutManager(getActivity()));
    listView.setAdapter(new StoryListAdapter(getActivity(), stories));

    ViewGroup.LayoutParams par = listView.getLayoutParams();
    int height = (int) getResources().getDimension(R.dimen.category_recipe_height);
    int offset = Utils.getPixels(getActivity(), 5);
    // The height is row height times story count plus a small offset. For example, 4 stories at
    // 100 px each give 400 px plus `Utils.getPixels(..., 5)`.
    par.height = (stories.size() * height) + offset;
    listView.setLayoutParams(par);
    listView.requestLayout();

    NotifyingScrollView notifyingScrollView = (NotifyingScrollView) rootView.findViewById(R.id.notifying_scroll_view);
    if (notifyingScrollView != null) {
      notifyingScrollView.setOnScrollChangedListener(mOnScrollChangedListener);
    }
  }

  private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
    // Written and read within the same callback, so it holds no state between scroll events.
    boolean isActionBarTransparent = true;

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
      int headerHeight = getResources().getDimensionPixelSize(R.dimen.triangle_height);
      isActionBarTransparent = t < headerHeight;
      if (isActionBarTransparent) {
        toolbar.setNavigationIcon(R.drawable.ic_menu_light);
      } else {
        toolbar.setNavigationIcon(R.drawable.ic_menu_dark);
      }
      // The cover's top padding goes negative while its bottom padding grows, so the image shifts
      // up by 60% of the scroll. At t = 100, padding is 60: top -60, bottom 60.
      int padding = (int) (t * 0.60);
      cover.setPadding(0, -padding, 0, padding);

      // Alpha rises linearly from 4/5 of the header height to the full header height, clamped to
      // the range 0–255. With `headerHeight` = 200, it is 0 up to t = 160, (20 × 1275) / 200 = 127
      // at t = 180, and 255 from t = 200 on.
      int alpha = Math.max(0, Math.min(255, (t - (headerHeight * 4 / 5)) * 255 * 5 / headerHeight));
      toolbar.setTitleTextColor(Color.argb(alpha, 112, 112, 112));
      toolbar.setBackgroundColor(Color.argb(alpha, 248, 248, 248));
      toolbar.invalidate();
    }
  };
}
