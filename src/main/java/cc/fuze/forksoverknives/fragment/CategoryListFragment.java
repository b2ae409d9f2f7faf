/*
 * Shows the home list of recipe categories, with a toolbar offering search, settings and app
 * sharing, plus a pull-to-refresh gesture. onCreateView builds the toolbar and its menu handlers,
 * onViewCreated attaches the category adapter and the refresh listener, and onResume refreshes the
 * adapter each time the screen returns. A refresh hands the refresh layout to the host activity's
 * version check. Closing the settings dialog refreshes both the category list and the favorites.
 */
package cc.fuze.forksoverknives.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cc.fuze.forksoverknives.HomeActivity;
import cc.fuze.forksoverknives.MenuActivity;
import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.SearchActivity;
import cc.fuze.forksoverknives.adapter.CategoryListAdapter;
import cc.fuze.forksoverknives.util.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

public class CategoryListFragment extends MenuFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private CategoryListAdapter adapter;
    private SwipyRefreshLayout mSwipyRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the adapter created in onViewCreated and for the share sheet.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.category_list_fragment, container, false);

        Toolbar actionBar = (Toolbar) rootView.findViewById(R.id.action_bar);

        // Setting a logo here also makes MenuFragment skip its title typeface change, which runs
        // only when the toolbar has no logo.
        actionBar.setLogo(R.drawable.ic_menu_logo);
        // MenuFragment.onViewCreated later replaces this listener with its own openMenu, which
        // first checks the activity type.
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MenuActivity) getActivity()).openMenu();
            }
        });

        actionBar.inflateMenu(R.menu.category_list);

        actionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_search) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else if (menuItem.getItemId() == R.id.action_settings) {
                    Utils.showPreferencesDialog(getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs on every dismissal, whatever was or was not changed in the
                            // dialog.
                            adapter.updateContent();
                            getDataManager().updateFavorites();
                        }
                    });
                } else if (menuItem.getItemId() == R.id.action_share_app) {
                    shareApp();
                }
                // Returns true for every item, including unknown ones, so the click always counts
                // as handled.
                return true;
            }
        });

        return rootView;
    }

    /**
     * Offers sharing through the listed app packages plus every mail package that
     * Utils.getMailList reports. The default intent is a plain-text send carrying the app link.
     */
    private void shareApp() {
        ArrayList<String> apps = new ArrayList<>();
        apps.add("com.facebook.katana");
        apps.add("com.twitter.android");
        apps.add("com.google.android.apps.plus");
        apps.add("com.google.android.talk");
        apps.add("com.android.mms");
        apps.add("com.google.android.apps.messaging");
        apps.add("com.facebook.orca");
        apps.add("com.whatsapp");
        apps.add("com.tencent.mobileqqi");
        apps.add("com.tencent.mobileqq");
        apps.add("com.tencent.mm");
        apps.add("com.viber.voip");
        apps.add("jp.naver.line.android");
        apps.add("kik.android");
        apps.add("com.skype.raider");
        apps.add("com.kakao.talk");
        apps.add("com.bbm");
        apps.addAll(Utils.getMailList(getActivity().getPackageManager()));

        Utils.share(inflater,apps,new Utils.BaseShareListener() {
            @Override
            public Intent getDefaultIntent() {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.app-site.example/app");
                return sendIntent;
            }
        });
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.pull_to_refresh_list_view);
        mSwipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_refresh_layout);
        mSwipyRefreshLayout.setColorSchemeResources(R.color.menu_item_selected);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter field is assigned here, before onResume calls update, which relies on it
        // being set.
        recyclerView.setAdapter(adapter = new CategoryListAdapter(inflater));

        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                ((HomeActivity) getActivity()).checkVersion(mSwipyRefreshLayout);
            }
        });
    }

    public void update() {
        adapter.updateContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }
}
