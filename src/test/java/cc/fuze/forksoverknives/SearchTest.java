/*
 * Covers the search screen: typed queries, suggestions in the results' header row, the spinner's
 * modes, the A-Z index and when results change on the main thread. type sets the field, settles so
 * the search thread's results reach the list, and reads rows through texts. texts tells recipe
 * rows, the suggestion header and the no-result row apart by the views each contains. The two
 * threading tests sleep in real time without idling the looper, so they see only work done on the
 * main thread, never results posted from a background thread.
 */
package cc.fuze.forksoverknives;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cc.fuze.forksoverknives.adapter.RecipeIndexAdapter;

import static org.junit.Assert.assertEquals;

public class SearchTest extends AppTest {

    /** Title, chef and ingredient queries with their suggestions; a suggestion fills the field; an unknown word. */
    @Test
    public void typingFindsRecipesByTitleChefAndIngredient() {
        SearchActivity search = search();
        // Sorting puts each "{...}" suggestion last, because '{' comes after every letter.
        assertEquals(Arrays.asList("Mushroom Lentil Burgers", "Red Lentil Stew", "{red lentils}"), type(search, "lentil"));
        assertEquals(Arrays.asList("Almond Date Cookies", "Penne with Roasted Pepper Sauce", "Roasted Red Pepper Sauce",
                "Spiced Oat Porridge", "Whole-Wheat Blueberry Pancakes", "{Maya Torres}"), type(search, "maya"));
        assertEquals(Arrays.asList("Red Lentil Stew", "Sweet Potato Black Bean Burgers", "{ground cumin}"), type(search, "cumin"));

        // Row 0 is the suggestion header. After the tap the field holds the suggestion and the new
        // results show no suggestion entries.
        rows(search).get(0).findViewById(R.id.search_ingredient_2_pressable).performClick();
        settle();
        assertEquals("ground cumin", ((EditText) search.findViewById(R.id.search_view)).getText().toString());
        assertEquals(Arrays.asList("Red Lentil Stew", "Sweet Potato Black Bean Burgers"), texts(rows(search)));

        // An unmatched query gives the single no-result row, read by the last branch of texts.
        assertEquals(Collections.singletonList("No recipes match your search."), type(search, "quinoa"));
    }

    /** The spinner switches between recent recipes, quick meals and the A-Z index. */
    @Test
    public void spinnerSwitchesRecentQuickMealsAndIndex() {
        SearchActivity search = search();
        // titles keeps display order, unlike type, so these five titles are checked in the order
        // shown.
        search.findViewById(R.id.quick_meals_pressable).performClick();
        settle();
        RecyclerView recentQuick = (RecyclerView) search.findViewById(R.id.recent_quick_list);
        assertEquals(Arrays.asList("Crunchy Kale Salad with Walnuts", "Lemony Chickpea Salad", "Roasted Red Pepper Sauce",
                "Smoky Black Bean Soup", "Spiced Oat Porridge"), titles(recentQuick));

        Spinner spinner = (Spinner) search.findViewById(R.id.index_spinner);
        // Position 0 shows recent recipes, and only its first three titles are checked.
        spinner.setSelection(0);
        settle();
        assertEquals(Arrays.asList("Sweet Potato Black Bean Burgers", "Crunchy Kale Salad with Walnuts",
                "Whole-Wheat Blueberry Pancakes"), titles(recentQuick).subList(0, 3));

        spinner.setSelection(2);
        settle();
        // Position 2 shows the A-Z index.
        HeaderListView index = (HeaderListView) search.findViewById(R.id.index_list);
        assertEquals(View.VISIBLE, index.getVisibility());
        ListView list = index.getListView();
        // The tall layout makes all 18 rows children, so the loop reads the whole index.
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView section = (TextView) list.getChildAt(i).findViewById(R.id.index_section_name);
            // A row with a section name is a header. Any other row is read as a recipe title.
            rows.add(section != null ? "[" + section.getText() + "]"
                    : ((TextView) list.getChildAt(i).findViewById(R.id.title_recipe)).getText().toString());
        }
        assertEquals(Arrays.asList("[Hearty Breakfasts]", "Whole-Wheat Blueberry Pancakes", "Spiced Oat Porridge",
                "[Soups & Stews]"), rows.subList(0, 4));
        // 18 rows are 6 section headers plus 12 recipes, the 2+3+2+2+2+1 counted per category on
        // Home.
        assertEquals(18, rows.size());
    }

    /** Issue 12: the index's sections are added on the main thread, where the list reads them and hears of each one. */
    @Test
    public void indexSectionsAreAddedOnTheMainThread() throws Exception {
        // Building the adapter starts the load. After 200 ms of real time with the looper still
        // idle, no section has been added. Only settle lets the main thread add all 6.
        RecipeIndexAdapter index = new RecipeIndexAdapter(search());
        Thread.sleep(200);
        assertEquals(0, index.numberOfSections());
        settle();
        assertEquals(6, index.numberOfSections());
    }

    /** Issue 4: a query of only spaces answers like any unmatched query (its search thread used to die). */
    @Test
    public void spacesFindNothingAndKeepTheAppRunning() {
        SearchActivity search = search();
        // Three spaces, which match no recipe.
        assertEquals(Collections.singletonList("No recipes match your search."), type(search, "   "));
    }

    /** Issue 12: a new query hides the old results on the main thread and tells the list so, before its search thread runs. */
    @Test
    public void newQueryTellsTheListThatTheOldResultsAreGone() throws Exception {
        SearchActivity search = search();
        type(search, "lentil");
        RecyclerView.Adapter<?> results = ((RecyclerView) search.findViewById(R.id.search_list)).getAdapter();
        final int[] changes = {0};
        // Counts onChanged calls. Exactly one is expected when the old results are cleared.
        results.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        ((EditText) search.findViewById(R.id.search_view)).setText("maya");
        // No settle here, so the count reflects only main-thread work done synchronously while the
        // new text is set.
        Thread.sleep(200);
        assertEquals(0, results.getItemCount());
        assertEquals(1, changes[0]);
    }

    private static SearchActivity search() {
        SearchActivity search = start(SearchActivity.class);
        settle();
        return search;
    }

    /** Types the query into the search field and returns what the result list shows, sorted. */
    private static List<String> type(SearchActivity search, String query) {
        ((EditText) search.findViewById(R.id.search_view)).setText(query);
        settle();
        List<String> texts = texts(rows(search));
        Collections.sort(texts);
        return texts;
    }

    private static List<View> rows(SearchActivity search) {
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_list);
        // Lays the list out on the tall layout, so every row is a child.
        layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** Recipe titles; the no-result row's text; the header's visible suggestions as "{name}". */
    private static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            TextView title = (TextView) row.findViewById(R.id.title_recipe);
            if (title != null) {
                texts.add(title.getText().toString());
            } else if (row.findViewById(R.id.search_chef_name) != null) {
                for (int id : new int[]{R.id.search_ingredient_name_1, R.id.search_ingredient_name_2, R.id.search_chef_name}) {
                    TextView suggestion = (TextView) row.findViewById(id);
                    if (((View) suggestion.getParent()).getVisibility() == View.VISIBLE)
                        texts.add("{" + suggestion.getText() + "}");
                }
            } else {
                // Any other row must itself be a TextView, the no-result message. Another kind of
                // row would throw ClassCastException.
                texts.add(((TextView) row).getText().toString());
            }
        }
        return texts;
    }

    private static List<String> titles(RecyclerView list) {
        // Every child must have a title_recipe view, or the lookup fails with
        // NullPointerException.
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_recipe)).getText().toString());
        return titles;
    }
}
