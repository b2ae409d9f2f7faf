/*
 * Base fragment for menu screens that sets up the shared toolbar: title color, an optional custom
 * title font, and a navigation button that opens the activity's menu. It also hides the activity's
 * loading view on attach and gives subclasses the DataManager singleton. Subclasses read the
 * toolbar field after calling this onViewCreated.
 */
package cc.fuze.forksoverknives.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cc.fuze.forksoverknives.MenuActivity;
import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.util.DataManager;

import java.lang.reflect.Field;

public class MenuFragment extends Fragment {

    Toolbar toolbar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every layout using this base must contain a view with id action_bar.
        toolbar = (Toolbar) view.findViewById(R.id.action_bar);

        if (toolbar.getLogo() == null) {
            changeActionBarTypeface(toolbar);
        }

        toolbar.setTitleTextColor(getResources().getColor(R.color.text_black_56));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
    }

    private void changeActionBarTypeface(Toolbar mToolBar) {
        try {
            // the title view only exists once a title is set
            if (toolbar.getTitle() == null || toolbar.getTitle().length() == 0) toolbar.setTitle(" ");
            // Reaches the Toolbar's private title view by reflection; any failure is printed and
            // the title keeps its default font.
            Field f = mToolBar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView titleTextView = (TextView) f.get(mToolBar);
            titleTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Semibold.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openMenu() {
        // Does nothing when the fragment is detached or its activity is not a MenuActivity.
        if (getActivity() != null && getActivity() instanceof MenuActivity) {
            ((MenuActivity) getActivity()).openMenu();
        }
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        dismissLoading();
    }

    public void dismissLoading() {
        View loading = getActivity().findViewById(R.id.loading);
        if (loading != null) {
            // INVISIBLE hides the loading view but keeps its layout space.
            loading.setVisibility(View.INVISIBLE);
        }
    }

    public DataManager getDataManager() {
        return DataManager.getInstance(getActivity());
    }
}
