/*
 * Checks the recipe and shopping-list share sheets against a package manager that installApps()
 * fills with five apps, of which only the two whose labels end in "mail" answer the app's mailto
 * query. sheet() opens the share dialog from the toolbar menu item and returns its grid, labels()
 * reads the grid's labels, and choose() taps one entry and checks that the started intent is an
 * ACTION_SEND with the expected package and MIME type. The recipe sheet lists all five apps, while
 * the shopping-list sheet lists only the mail and messaging apps.
 */
package cc.fuze.forksoverknives;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {

    /** Mail apps answer the mailto query of Utils.initMailList; the others are only installed. */
    @Before
    public void installApps() {
        // Packages are registered on Robolectric's shadow of the application's package manager, so
        // the app's own queries see them.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        String[][] apps = {{"com.google.android.gm", "Gmail"}, {"com.example.mail", "Mail"},
                {"com.google.android.apps.messaging", "Messages"}, {"com.facebook.katana", "Facebook"},
                {"com.twitter.android", "Twitter"}};
        // addResolveInfoForIntent matches by intent, so this mailto URI, with its address, subject
        // and body each passed through Uri.encode, has to be the one the app's query builds.
        Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode("email@gmail.com")
                + "?subject=" + Uri.encode("the subject") + "&body=" + Uri.encode("the body of the message")));
        for (String[] app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            info.applicationInfo.nonLocalizedLabel = app[1];
            pm.installPackage(info);
            // The case-insensitive check picks the first two labels, "Gmail" and "Mail"; the other
            // apps are installed but do not answer the mailto intent.
            if (app[1].toLowerCase().endsWith("mail")) {
                ResolveInfo resolve = new ResolveInfo();
                resolve.activityInfo = new ActivityInfo();
                resolve.activityInfo.packageName = app[0];
                resolve.activityInfo.name = app[0] + ".Compose";
                // The resolve entry shares the installed ApplicationInfo, so both lookups report
                // the same label and package.
                resolve.activityInfo.applicationInfo = info.applicationInfo;
                pm.addResolveInfoForIntent(mailto, resolve);
            }
        }
    }

    /** The recipe's share sheet lists the installed apps it names; each choice sends the intent built for it. */
    @Test
    public void recipeShareSheetSendsEachAppItsIntent() {
        RecipeActivity recipe = start(RecipeActivity.class, new Intent().putExtra("recipe_id", 3L));
        // The labels come out in alphabetical order rather than install order, and the positions
        // passed to choose() below follow that order.
        assertEquals(Arrays.asList("Facebook", "Gmail", "Mail", "Messages", "Twitter"),
                labels(sheet(recipe, R.id.action_share_recipe)));

        Intent facebook = choose(recipe, R.id.action_share_recipe, 0, "com.facebook.katana", "text/plain");
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://"));
        // The app chosen at position 1 gets text/html with a CharSequence body using "•" bullets,
        // while the plain-text mail app gets "*" bullets.
        Intent gmail = choose(recipe, R.id.action_share_recipe, 1, "com.google.android.gm", "text/html");
        assertEquals("A recipe you might like: Red Lentil Stew", gmail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(gmail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Red Lentil Stew\n\nIngredients\n• 1 cup chopped onions\n"));
        Intent mail = choose(recipe, R.id.action_share_recipe, 2, "com.example.mail", "text/plain");
        assertEquals("A recipe you might like: Red Lentil Stew", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Red Lentil Stew\n\nIngredients\n* 1 cup chopped onions\n"));
        Intent messages = choose(recipe, R.id.action_share_recipe, 3, "com.google.android.apps.messaging", "text/plain");
        // The messaging app gets no subject but exactly the same body as the plain-text mail.
        assertNull(messages.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(mail.getStringExtra(Intent.EXTRA_TEXT), messages.getStringExtra(Intent.EXTRA_TEXT));
        Intent twitter = choose(recipe, R.id.action_share_recipe, 4, "com.twitter.android", "text/plain");
        assertTrue(twitter.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just made \"Red Lentil Stew\""));
    }

    /** The shopping list's share sheet lists the installed mail and messaging apps; each gets its intent. */
    @Test
    public void shoppingListShareSheetSendsEachAppItsIntent() {
        // "on_ingredients" opens the recipe on its ingredients; "add all" fills the list, and the
        // badge shortcut opens the list on the home screen.
        RecipeActivity recipe = start(RecipeActivity.class, new Intent().putExtra("recipe_id", 4L).putExtra("on_ingredients", true));
        recipe.findViewById(R.id.add_all_pressable).performClick();
        recipe.findViewById(R.id.slist_shortcut).performClick();
        HomeActivity home = follow(recipe, HomeActivity.class);
        // Only the two mail apps and the messaging app are offered for the shopping list.
        assertEquals(Arrays.asList("Gmail", "Mail", "Messages"), labels(sheet(home, R.id.action_share_shopping_list)));

        // The expected body is the title, a blank line, then each aisle in alphabetical order with
        // its items prefixed by "* ".
        String list = "Shopping list\n\nCanned Goods\n* 2 cans black beans\n* 3 cups vegetable broth\n"
                + "Produce\n* ½ cup chopped onions\nSpices\n* 1 teaspoon smoked paprika\n";
        Intent gmail = choose(home, R.id.action_share_shopping_list, 0, "com.google.android.gm", "text/html");
        assertEquals("Shopping List", gmail.getStringExtra(Intent.EXTRA_SUBJECT));
        // For the HTML body only an aisle name is checked, not the full markup.
        assertTrue(gmail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Canned Goods"));
        Intent mail = choose(home, R.id.action_share_shopping_list, 1, "com.example.mail", "text/plain");
        assertEquals("Shopping List", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(list, mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent messages = choose(home, R.id.action_share_shopping_list, 2, "com.google.android.apps.messaging", "text/plain");
        assertNull(messages.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(list, messages.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the share sheet from the toolbar item. */
    private static GridView sheet(Activity activity, int action) {
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(action, 0);
        settle();
        // The sheet is read from the most recently shown dialog, so it must be the last dialog
        // opened before this call.
        return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_share);
    }

    private static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.text_share)).getText().toString());
        return labels;
    }

    /** Opens the sheet, chooses the app at {@code position} and returns the intent it started. */
    private static Intent choose(Activity activity, int action, int position, String app, String type) {
        GridView grid = sheet(activity, action);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        settle();
        // getNextStartedActivity returns each started intent only once, so every choose() call
        // sees only the intent from its own tap.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(app, sent.getPackage());
        assertEquals(type, sent.getType());
        return sent;
    }
}
