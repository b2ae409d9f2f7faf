/*
 * Shows the about-diet screen with three entries, each opening its own activity. One listener
 * handles clicks on all three views and picks the target activity by view id. It then tags the
 * intent with the menu entry to return to and plays a slide-in transition.
 */
package cc.fuze.forksoverknives.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.fuze.forksoverknives.FAQActivity;
import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.WatchActivity;
import cc.fuze.forksoverknives.WhatDietActivity;
import cc.fuze.forksoverknives.util.Preferences;

public class AboutDietFragment extends MenuFragment implements View.OnClickListener {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Favorites","List size: "+ Preferences.getFavorites(getActivity()).size());
        rootView = inflater.inflate(R.layout.about_diet_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field set in onCreateView is the same view passed here, so these lookups find the
        // entries in the inflated layout.
        rootView.findViewById(R.id.watch_fok).setOnClickListener(this);
        rootView.findViewById(R.id.what_diet).setOnClickListener(this);
        rootView.findViewById(R.id.nutritional_faq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.what_diet:
                intent = new Intent(getActivity(), WhatDietActivity.class);
                break;
            case R.id.watch_fok:
                intent = new Intent(getActivity(), WatchActivity.class);
                break;
            case R.id.nutritional_faq:
                intent = new Intent(getActivity(), FAQActivity.class);
                break;
            // Any other view id returns before an intent is started, so only the three registered
            // entries navigate.
            default:
                return;
        }

        // menu entry to return to
        intent.putExtra("menu", 5);
        startActivity(intent);
        // Called right after startActivity so that the custom enter and exit animations replace
        // the default ones.
        getActivity().overridePendingTransition(R.anim.slide_left_entering, R.anim.shrink_and_fade_out);
    }
}
