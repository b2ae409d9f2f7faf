/*
 * Base for scrolling fragments whose toolbar is transparent over a header and turns opaque after
 * scrolling past `getHeaderHeight()`. `onViewCreated` attaches a listener that changes the toolbar
 * only on a switch between states: transparent clears the logo and title and uses the light icon;
 * opaque sets the background color, `getTitle()` and the dark icon. Subclasses supply the header
 * height and title, can override `updateIcons`, which runs on each switch, and can read the
 * current state through `isActionBarTransparent`.
 */
package cc.fuze.forksoverknives.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ScrollView;

import cc.fuze.forksoverknives.R;

import com.cyrilmottier.android.NotifyingScrollView;

public abstract class TransparentActionBarFragment extends MenuFragment {
  /**
   * Starts true to match the unscrolled toolbar, and is updated on every scroll event.
   */
  private boolean isActionBarTransparent = true;

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    NotifyingScrollView notifyingScrollView = (NotifyingScrollView) view.findViewById(R.id.notifying_scroll_view);
    if (notifyingScrollView != null) {
      notifyingScrollView.setOnScrollChangedListener(createOnScrollChangedListener());
    }
  }

  private NotifyingScrollView.OnScrollChangedListener createOnScrollChangedListener() {
    return new NotifyingScrollView.OnScrollChangedListener() {
      // The header height and color are read once, when the listener is created in
      // `onViewCreated`; later changes to `getHeaderHeight()` are not seen.
      final int headerHeight = getHeaderHeight();
      final int backgroundColor = getResources().getColor(R.color.action_bar_bg);
      // Remembers the previous state so the toolbar is restyled only when the threshold is
      // crossed, not on every scroll event.
      boolean wasTransparent = true;
      @Override public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        isActionBarTransparent = t < headerHeight;
        if (!wasTransparent && isActionBarTransparent) {
          // The logo is cleared on becoming transparent, but the opaque branch does not set it
          // again.
          toolbar.setLogo(null);
          toolbar.setBackgroundColor(Color.TRANSPARENT);
          toolbar.setTitle("");
          toolbar.setNavigationIcon(R.drawable.ic_menu_light);
          updateIcons();
        } else if (wasTransparent && !isActionBarTransparent) {
          toolbar.setBackgroundColor(backgroundColor);
          toolbar.setTitle(getTitle());
          toolbar.setNavigationIcon(R.drawable.ic_menu_dark);
          updateIcons();
        }
        wasTransparent = isActionBarTransparent;
      }
    };
  }

  /**
   * Empty hook, called after each state switch.
   */
  public void updateIcons() {
  }

  public abstract int getHeaderHeight();
  public abstract String getTitle();

  public boolean isActionBarTransparent() {
    return isActionBarTransparent;
  }
}
