/*
 * Drives the chef, contributors, success-story and About screens through Robolectric and checks
 * what each one shows and which screen or view intent each tap starts. Each test starts an
 * activity, directly or through home(n), calls settle(), reads view text, and follows taps with
 * follow() or with shadowOf(activity).getNextStartedActivity(). The @Before hook empties the image
 * loader's memory cache so that loading() finds a load in progress and reads the URI the loader
 * holds for a view. faqRows() and tapRow() lay out the ExpandableListView before reading or
 * clicking its children, and each tap must come before the next read so that the opened answer
 * appears among the rows.
 */
package cc.fuze.forksoverknives;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chef, contributors, success stories and About pages. */
public class SectionsTest extends AppTest {

    /** A fresh process holds no images in memory, so covers load (asynchronously) from their URLs. */
    @Before
    public void emptyImageMemory() {
        // getInstance() returns the loader even before it has a configuration, and its cache calls
        // need one, so the guard skips clearing when no configuration has been set yet.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().clearMemoryCache();
    }

    /** A chef's name, cover, bio, social links (each opens its page), recipe count and rows. */
    @Test
    public void chefShowsProfileLinksAndRecipes() {
        // The chef is chosen by the long extra "chef_id"; the test also sets the
        // "from_contributors" flag.
        ChefActivity chef = start(ChefActivity.class, new Intent().putExtra("chef_id", 1L).putExtra("from_contributors", true));
        settle();
        assertEquals("Maya Torres", text(chef, R.id.chef_title));
        // The cover is searched for from the window's decor view, so it is found anywhere in the
        // screen; loading() strips the size suffix from the loader's key before comparing.
        assertEquals("http://recipes-server.example/img/chef_maya_hero_l.jpg", loading(chef.getWindow().getDecorView(), R.id.chef_cover));
        // The bio is rendered in a WebView, so the test reads the data last passed to
        // loadDataWithBaseURL rather than any view text.
        assertTrue(shadowOf((WebView) chef.findViewById(R.id.chef_description)).getLastLoadDataWithBaseURL().data
                .contains("Maya cooks simple, bright food"));
        List<String> links = new ArrayList<>();
        // The order of these ids fixes the order of the expected list below;
        // getNextStartedActivity hands over each started intent once, so every pass sees only the
        // intent its own click started.
        for (int id : new int[]{R.id.chef_facebook, R.id.chef_google, R.id.chef_instagram, R.id.chef_twitter, R.id.chef_website}) {
            chef.findViewById(id).performClick();
            Intent page = shadowOf(chef).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            links.add(page.getDataString());
        }
        assertEquals(Arrays.asList("https://www.facebook.com/mayacooks.example", "https://plus.google.com/+MayaCooksExample",
                "https://instagram.com/mayacooks.example", "https://twitter.com/mayacooks", "https://example.org/maya"), links);

        // This count label reads "Recipes" with a capital R, while the contributor rows use
        // lower-case "recipes".
        assertEquals("5 Recipes", text(chef, R.id.chef_recipe_count));
        RecyclerView list = (RecyclerView) chef.findViewById(R.id.chef_list_view);
        assertEquals(Arrays.asList("Whole-Wheat Blueberry Pancakes", "Almond Date Cookies", "Penne with Roasted Pepper Sauce",
                "Roasted Red Pepper Sauce", "Spiced Oat Porridge"), texts(list, R.id.category_title));
        // The first row is pressed, and it opens recipe id 2, so the list order does not follow
        // recipe ids.
        list.getChildAt(0).findViewById(R.id.category_pressable).performClick();
        // Using 0 as the default makes a missing extra fail the check rather than pass it.
        assertEquals(2L, follow(chef, RecipeActivity.class).getIntent().getLongExtra("recipe_id", 0));
    }

    /** The contributors list shows each chef with a circle portrait and a recipe count; a row opens the chef. */
    @Test
    public void contributorsListChefsAndOpenOne() {
        ContributorsActivity contributors = start(ContributorsActivity.class);
        settle();
        RecyclerView list = (RecyclerView) contributors.findViewById(R.id.contributors_list_view);
        List<String> rows = texts(list, R.id.contributor_title);
        List<String> counts = texts(list, R.id.contributor_counter);
        // Titles and counts are joined by index, which relies on both lists coming back in the
        // same row order and with the same length, for example "Ben Okafor" and "5 recipes" giving
        // "Ben Okafor: 5 recipes".
        for (int i = 0; i < rows.size(); i++)
            rows.set(i, rows.get(i) + ": " + counts.get(i));
        assertEquals(Arrays.asList("Ben Okafor: 5 recipes", "Maya Torres: 6 recipes", "Lena Fischer: 3 recipes"), rows);
        // The list rows load the medium cover ("_m"), while the chef page loads the large one
        // ("_l").
        assertEquals("http://recipes-server.example/img/chef_ben_m.jpg", loading(list.getChildAt(0), R.id.contributor_cover));

        list.getChildAt(2).findViewById(R.id.contributor_pressable).performClick();
        assertEquals("Lena Fischer", text(follow(contributors, ChefActivity.class), R.id.chef_title));
    }

    /** The Success stories page lists the stories; a row opens its story. */
    @Test
    public void successStoriesOpenTheirStory() {
        // home(4) opens the home screen on its success-stories section.
        HomeActivity home = home(4);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.success_list_view);
        assertEquals(Arrays.asList("Lighter and full of energy", "Cooking together", "Running again at fifty"),
                texts(list, R.id.success_title));
        list.getChildAt(1).findViewById(R.id.success_pressable).performClick();
        StoryActivity story = follow(home, StoryActivity.class);
        assertEquals("Cooking together", text(story, R.id.story_title));
        assertEquals("BY Tom and Ada R.", text(story, R.id.story_author));
        assertEquals("We started with one soup a week. Now the whole family cooks on Sundays.",
                text(story, R.id.story_description).trim());
    }

    /** The About page opens "what the diet is" (assets/about.html), the watch links, and the FAQ, which expands an answer. */
    @Test
    public void aboutPageOpensDietWatchAndFaq() throws Exception {
        HomeActivity home = home(5);
        home.findViewById(R.id.what_diet).performClick();
        WebView page = (WebView) follow(home, WhatDietActivity.class).findViewById(R.id.what_diet_content);
        // The WebView only receives the asset's URL, so the test opens the same asset separately
        // to check what it contains.
        assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream about = home.getAssets().open("about.html")) {
            // The delimiter "\\A" matches only at the start of input, so next() returns the whole
            // stream as one token.
            assertTrue(new Scanner(about).useDelimiter("\\A").next().contains("<h2>What is a whole-food, plant-based diet?</h2>"));
        }

        home.findViewById(R.id.watch_fok).performClick();
        WatchActivity watch = follow(home, WatchActivity.class);
        List<String> links = new ArrayList<>();
        for (int id : new int[]{R.id.watch_fok_trailer, R.id.watch_fok_gplay, R.id.watch_fok_amazon}) {
            watch.findViewById(id).performClick();
            links.add(shadowOf(watch).getNextStartedActivity().getDataString());
        }
        assertEquals("http://www.youtube.com/watch?v=O7ijukNzlUg", links.get(0));
        // Only the prefix of the store link is checked; the rest of that URL is not asserted.
        assertTrue(links.get(1).startsWith("https://play.google.com/store/movies/details/"));
        assertEquals("http://amzn.to/1AoJhsg", links.get(2));

        home.findViewById(R.id.nutritional_faq).performClick();
        FAQActivity faq = follow(home, FAQActivity.class);
        ExpandableListView questions = (ExpandableListView) faq.findViewById(R.id.notifying_list_view);
        List<String> rows = faqRows(questions);
        // The rows are sorted because the question order is not asserted; the "" entry is the
        // header row.
        assertEquals(Arrays.asList("", "Can I cook without oil?", "How do I start?", "What is a whole-food, plant-based diet?",
                "Where do I get my protein?"), sorted(rows));
        String start = "How do I start?", what = "What is a whole-food, plant-based diet?";
        // Positions come from the rows as read just now: opening an answer inserts a row and
        // shifts everything below it, so the rows are read again before each lookup.
        tapRow(questions, rows.indexOf(start));
        rows = faqRows(questions);
        assertEquals("Pick three recipes you like and cook them this week. Add one new dish each week after that.",
                rows.get(rows.indexOf(start) + 1));
        tapRow(questions, rows.indexOf(what));
        rows = faqRows(questions);
        assertEquals("Meals built from vegetables, fruits, whole grains and legumes, with little oil and few processed foods.",
                rows.get(rows.indexOf(what) + 1));
        // Six rows are the header, four questions and one answer, so opening the second answer
        // leaves only one answer shown.
        assertEquals(6, rows.size());
    }

    /** The URL the image loader is loading into this image view (its key without the "_WxH" size). */
    private static String loading(View view, int id) {
        // The regex removes only a trailing "_WIDTHxHEIGHT", so a key such as "…_m.jpg_720x400"
        // becomes "…_m.jpg".
        return ImageLoader.getInstance().getLoadingUriForView((ImageView) view.findViewById(id)).replaceAll("_\\d+x\\d+$", "");
    }

    /** FAQ rows below the header (""), questions and open answers, footer left out. */
    private static List<String> faqRows(ExpandableListView list) {
        settle();
        layout(list);
        List<String> rows = new ArrayList<>();
        // The loop stops one child short because the last laid-out child is the footer; it also
        // relies on every row being laid out as a child.
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            View row = list.getChildAt(i);
            TextView question = (TextView) row.findViewById(R.id.question);
            TextView answer = (TextView) row.findViewById(R.id.answer);
            // A row with neither a question view nor an answer view, which is the header, is
            // recorded as "".
            rows.add(question != null ? question.getText().toString() : answer != null ? answer.getText().toString().trim() : "");
        }
        return rows;
    }

    private static void tapRow(ExpandableListView list, int position) {
        layout(list);
        // The click passes the row view, its flat position and the adapter id at that position,
        // which is the same data a real tap on the row would pass.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        settle();
    }
}
