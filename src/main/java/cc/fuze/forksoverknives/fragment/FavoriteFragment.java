/*
 * Shows favorites in two swipeable tabs, personal and community, with a toolbar action that clears
 * personal favorites after confirmation. The list adapters live in the shared DataManager; this
 * fragment only attaches them to views and asks them to refresh. onViewCreated must run the parent
 * setup first, because the toolbar field it uses is filled there. notifyDataSetChanged keeps the
 * clear action enabled only while the personal list has items.
 */
package cc.fuze.forksoverknives.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cc.fuze.common.view.CustomViewPager;
import cc.fuze.common.view.SlidingTabLayout;
import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.util.ConfirmDialog;

public class FavoriteFragment extends MenuFragment {

    private View rootView;
    private CustomViewPager mViewPager;
    private FavoritesPagerAdapter adapter;
    /**
     * Stored so that the page views built by the pager adapter can hand it to the DataManager
     * adapters.
     */
    private LayoutInflater inflater;
    private SlidingTabLayout mSlidingTabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.favorites_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
        // Creating the pager adapter inflates both pages at once through its field initializers.
        mViewPager.setAdapter(adapter = new FavoritesPagerAdapter());

        mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);

        // toolbar is set by MenuFragment.onViewCreated, called above, so this line must stay after
        // the super call.
        toolbar.inflateMenu(R.menu.favorites);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_clear_favorites) {
                    final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                    builder.setMessage(R.string.clear_favorites_message)
                            .setTip(R.string.clear_favorites_tip)
                            .setPositiveButton(R.string.clear_favorites_confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears through the DataManager, then refreshes the personal
                                    // list and the clear action's enabled state before closing the
                                    // dialog.
                                    getDataManager().clearFavorites();
                                    notifyDataSetChanged();
                                    builder.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.clear_favorites_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    builder.dismiss();
                                }
                            });
                    builder.show();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until onViewCreated has run, and this check skips the refresh in
        // that case.
        if(adapter != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the personal adapter first so the item count used for the enabled state is
     * current; with zero items the clear action is disabled.
     */
    public void notifyDataSetChanged() {
        getDataManager().getPersonalAdapter().updateContent();
        toolbar.getMenu().findItem(R.id.action_clear_favorites).setEnabled(
                getDataManager().getPersonalAdapter().getItemCount() > 0
        );
    }

    /**
     * Serves two fixed pages, both inflated when the adapter is constructed and then reused by
     * instantiateItem. Each page view is also its key object, so isViewFromObject compares by
     * identity.
     */
    class FavoritesPagerAdapter extends PagerAdapter {

        private RecyclerView favoriteList;

        /**
         * These initializers run during construction and call getActivity, so the fragment must be
         * attached when the adapter is created.
         */
        private View userFavorites = getUserFavoritesView();
        private View community = getCommunityFavoritesView();

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.favorites_tab1) :
                    position == 1 ? getString(R.string.favorites_tab2) :
                            "tab vazia";
        }

        /**
         * Also stores the list in favoriteList and wires the shared personal adapter to this
         * page's empty-state view and to the fragment's inflater.
         */
        public View getUserFavoritesView() {
            View personal = getActivity().getLayoutInflater().inflate(R.layout.favorites_personal, null, false);
            favoriteList = (RecyclerView) personal.findViewById(R.id.personal_favorites_list);
            favoriteList.setLayoutManager(new LinearLayoutManager(getActivity()));
            favoriteList.setAdapter(getDataManager().getPersonalAdapter());
            getDataManager().getPersonalAdapter().setEmptyBackground(personal.findViewById(R.id.empty_favorites));
            getDataManager().getPersonalAdapter().setInflater(inflater);
            return personal;
        }

        public View getCommunityFavoritesView() {
            // Sets the community field directly as well as returning it, so the initializer
            // assigns the same view twice.
            community = getActivity().getLayoutInflater().inflate(R.layout.favorites_community, null, false);
            community.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Spinner spinner = (Spinner) community.findViewById(R.id.favorites_spinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    getActivity().getApplicationContext(),
                    R.array.favorites_spinner, R.layout.favorites_spinner_list_item);
            adapter.setDropDownViewResource(R.layout.favorites_spinner_dropdown);
            spinner.setAdapter(adapter);
            final RecyclerView listView = (RecyclerView) community.findViewById(R.id.favorites_list);
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));

            getDataManager().getCommunityAllAdapter().setInflater(inflater);
            getDataManager().getCommunityWeekAdapter().setInflater(inflater);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Position 0 shows the CommunityAll adapter and every other position shows the
                    // CommunityWeek adapter; each selection refreshes the chosen adapter before
                    // attaching it.
                    if (position == 0) {
                        getDataManager().getCommunityAllAdapter().updateContent();
                        listView.setAdapter(getDataManager().getCommunityAllAdapter());
                    } else {
                        getDataManager().getCommunityWeekAdapter().updateContent();
                        listView.setAdapter(getDataManager().getCommunityWeekAdapter());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }

            });
            return community;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Position 0 adds the personal page to the container, and any other position adds the
            // community page.
            switch (position) {
                case 0:
                    container.addView(userFavorites);
                    view = userFavorites;
                    break;
                default:
                    container.addView(community);
                    view = community;
                    break;
            }
            return view;
        }
    }
}
