/*
 * Drives the recipe search screen: text typed in the toolbar field goes to SearchAdapter, and its
 * length decides whether the clear button and the results list show. A spinner, built in initIndex
 * after the first layout pass, switches the second list between recent and quick modes or reveals
 * the index list. The public methods taking a View are click handlers that fill the field from a
 * suggestion, open a recipe, clear the query or jump to a spinner choice. The spinner and index
 * list fields stay null until initIndex has run, so recentQuickIndexPressed depends on it.
 */
package cc.fuze.forksoverknives;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cc.fuze.forksoverknives.adapter.RecentAndQuickAdapter;
import cc.fuze.forksoverknives.adapter.RecipeIndexAdapter;
import cc.fuze.forksoverknives.adapter.SearchAdapter;
import cc.fuze.forksoverknives.util.DataManager;
import cc.fuze.forksoverknives.util.Utils;

import com.applidium.headerlistview.HeaderListView;

public class SearchActivity extends ActionBarActivity {
    private HeaderListView indexList;
    private Toolbar toolbar;
    private SearchAdapter searchAdapter;
    private RecyclerView searchList, recentQuickList;
    private RecipeIndexAdapter indexAdapter;
    private RecentAndQuickAdapter recentAndQuickAdapter;
    private EditText searchField;
    private View clear;
    private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        toolbar = (Toolbar) findViewById(R.id.action_bar);
        searchField = (EditText) toolbar.findViewById(R.id.search_view);
        clear = toolbar.findViewById(R.id.search_clear);

        searchList = (RecyclerView) findViewById(R.id.search_list);
        recentQuickList = (RecyclerView) findViewById(R.id.recent_quick_list);

        searchField.addTextChangedListener(textWatcher);
        searchField.setOnEditorActionListener(editorActionListener);

        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchList.setAdapter(searchAdapter = new SearchAdapter(this));

        recentQuickList.setLayoutManager(new LinearLayoutManager(this));
        recentQuickList.setAdapter(recentAndQuickAdapter = new RecentAndQuickAdapter(this));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(toolbar);
                searchField.setCursorVisible(false);
                onBackPressed();
            }
        });

        // Focus and the keyboard are deferred by 100 ms, so they happen after onCreate has
        // returned rather than while the screen is still being set up.
        searchField.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchField.requestFocus();
                Utils.showKeyboard(searchField);
            }
        }, 100);

        // Posted so the index list and spinner are set up on a later pass of the message queue;
        // until this runs, indexList and spinner are null.
        searchList.post(new Runnable() {
            @Override
            public void run() {
                initIndex();
            }
        });

        searchList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                // Any state other than idle, whether dragging or settling, counts as scrolling for
                // the adapter.
                searchAdapter.setScrolling(state != RecyclerView.SCROLL_STATE_IDLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and hands the data manager the application context rather than the
        // activity.
        getDataManager().init(getApplicationContext());
        // If HomeActivity reports a menu press, the screen backs out right away instead of staying
        // visible.
        if (HomeActivity.wasMenuPressed()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade transition is skipped when the screen is left because of a menu press.
        if (!HomeActivity.wasMenuPressed())
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void initIndex() {
        indexList = (HeaderListView) findViewById(R.id.index_list);
        indexList.setAdapter(indexAdapter = new RecipeIndexAdapter(this));

        spinner = (Spinner) findViewById(R.id.index_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.index_spinner, R.layout.favorites_spinner_list_item);
        adapter.setDropDownViewResource(R.layout.search_spinner_dropdown);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 shows recent items and position 1 quick items, each scrolled back to
                // the top with the index hidden; any other position shows the index list and puts
                // the second adapter in quick mode.
                if (position == 0) {
                    recentAndQuickAdapter.setType(RecentAndQuickAdapter.Type.RECENT);
                    recentQuickList.smoothScrollToPosition(0);
                    indexList.setVisibility(View.GONE);
                } else if (position == 1) {
                    recentAndQuickAdapter.setType(RecentAndQuickAdapter.Type.QUICK);
                    recentQuickList.smoothScrollToPosition(0);
                    indexList.setVisibility(View.GONE);
                } else {
                    recentAndQuickAdapter.setType(RecentAndQuickAdapter.Type.QUICK);
                    indexList.setVisibility(View.VISIBLE);
                    // Setting the adapter to null and then back makes the index list take the same
                    // adapter afresh.
                    indexList.setAdapter(null);
                    indexList.setAdapter(indexAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // The adapter is set after the listener, so the spinner's first selection reaches it.
        spinner.setAdapter(adapter);
    }

    public DataManager getDataManager() {
        return DataManager.getInstance(this);
    }

    public void clearPressed(View view) {
        clear.setVisibility(View.INVISIBLE);
        // Setting empty text also runs textWatcher, which passes empty input to the search adapter
        // and hides the results list.
        searchField.setText("");
        searchField.requestFocus();
        Utils.showKeyboard(searchField);
        searchField.setCursorVisible(true);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change resets the whole query. For example, typing "ka" sets the input to "ka"
            // and shows the clear button and the results; deleting back to nothing sets "" and
            // hides both.
            searchAdapter.setInput((s.length() > 0) ? s.toString() : "");
            clear.setVisibility((s.length() > 0) ? View.VISIBLE : View.INVISIBLE);
            searchList.setVisibility((s.length() > 0) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is consumed: it returns true to stop further
            // handling. Every other action returns false and keeps its default behaviour.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Utils.hideKeyboard(toolbar);
                searchField.setCursorVisible(false);
                return true;
            }
            return false;
        }
    };

    public void applySuggestion(View view) {
        EditText et = (EditText) findViewById(R.id.search_view);
        TextView tv;
        // Maps the pressed row to the TextView holding its text; an unrecognised id returns
        // without touching the field.
        switch (view.getId()) {
            case R.id.search_ingredient_1_pressable:
                tv = (TextView) findViewById(R.id.search_ingredient_name_1);
                break;
            case R.id.search_ingredient_2_pressable:
                tv = (TextView) findViewById(R.id.search_ingredient_name_2);
                break;
            case R.id.search_chef_pressable:
                tv = (TextView) findViewById(R.id.search_chef_name);
                break;
            default:
                return;
        }

        // Suggestions are hidden for this text before setText runs. The change then reaches
        // setInput through textWatcher.
        searchAdapter.hideSuggestions(tv.getText().toString());
        et.setText(tv.getText());
        Utils.hideKeyboard(et);
        et.setCursorVisible(false);
    }

    public void recipePressed(View view) {
        // The new banner is looked up in the pressed view's parent; if it is shown, it fades out
        // and is hidden before the recipe opens.
        View banner = ((View) view.getParent()).findViewById(R.id.recipe_new_banner);
        if (banner.getVisibility() == View.VISIBLE) {
            banner.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_out));
            ((View) banner.findViewById(R.id.recipe_new_banner)).setVisibility(View.GONE);
        }

        Intent i = new Intent(this, RecipeActivity.class);
        // The pressed view's tag must hold a Long recipe id, which is passed on as the recipe_id
        // extra.
        i.putExtra("recipe_id", ((Long) view.getTag()).longValue());
        startActivity(i);
    }

    public void recentQuickIndexPressed(final View view) {
        Utils.hideKeyboard(view);
        // The spinner's parent fades in while the pressed view's grandparent is hidden, swapping
        // the chooser for the spinner.
        View indexSpinner = (View) spinner.getParent();
        indexSpinner.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_in));
        indexSpinner.setVisibility(View.VISIBLE);
        ((View) view.getParent().getParent()).setVisibility(View.GONE);
        // Quick meals selects position 1, the recipe index selects position 2, and any other id
        // selects position 0 (recent). Each selection then drives onItemSelected above.
        switch (view.getId()) {
            case R.id.quick_meals_pressable:
                spinner.setSelection(1);
                break;
            case R.id.recipe_index_pressable:
                spinner.setSelection(2);
                break;
            default:
                spinner.setSelection(0);
                break;
        }
    }
}
