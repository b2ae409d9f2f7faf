/*
 * Checks favourites end to end. The heart in a recipe's toolbar adds and removes a favourite.
 * Home's Favourites page reads them back, a long press removes one, and a toolbar action removes
 * all. State passes between screens only through the app's storage, so each activity started later
 * sees what earlier ones stored. Each removal goes through confirm, which presses the dialog's
 * positive button and settles before the list is read again.
 */
package cc.fuze.forksoverknives;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTest {

    /** The recipe's heart toggles a favourite; the Favourites page lists them; a long press removes one and the toolbar clears all, each after its confirm dialog. */
    @Test
    public void heartListLongPressAndClearAll() {
        RecipeActivity recipe = null;
        // Recipes 6, 3 and 9 are favourited in turn. recipe keeps the screen for 9, whose heart is
        // pressed again below to unfavourite it. That leaves 6 and 3, the two titles the page must
        // list.
        for (long id : new long[]{6, 3, 9})
            recipe = pressHeart(id);
        assertEquals("Recipe added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_menu_favorite_selected_light, heartIcon(recipe));
        ((Toolbar) recipe.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        assertEquals("Recipe removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_menu_favorite_normal_light, heartIcon(recipe));

        // menu 3 opens the Favourites page, the same page home(3) would open.
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("menu", 3));
        settle();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.personal_favorites_list);
        // The list is sorted because the test does not fix the order in which favourites are
        // listed.
        assertEquals(Arrays.asList("Penne with Roasted Pepper Sauce", "Red Lentil Stew"), sorted(texts(list, R.id.title_recipe)));

        // Row 0 is whichever recipe the page shows first. Its title is captured before the
        // removal, so the check below holds in any order.
        String removed = texts(list, R.id.title_recipe).get(0);
        row(list, 0).findViewById(R.id.recipe_detailed_clickable).performLongClick();
        // The long press alone removes nothing. The row count is checked only after the positive
        // button is pressed and settled.
        confirm();
        assertEquals(1, texts(list, R.id.title_recipe).size());
        assertFalse(texts(list, R.id.title_recipe).contains(removed));

        ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_clear_favorites, 0);
        confirm();
        assertEquals(0, texts(list, R.id.title_recipe).size());
        // With every favourite cleared, the empty-state view must be showing.
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_favorites).getVisibility());
    }

    private static RecipeActivity pressHeart(long id) {
        // The recipe is settled before its toolbar menu is used, so the heart acts on a loaded
        // recipe.
        RecipeActivity recipe = start(RecipeActivity.class, new Intent().putExtra("recipe_id", id));
        settle();
        ((Toolbar) recipe.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        return recipe;
    }

    private static int heartIcon(RecipeActivity recipe) {
        // getCreatedFromResId names the drawable's resource, which is how the selected and normal
        // hearts are told apart.
        return shadowOf(((Toolbar) recipe.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_favorite).getIcon())
                .getCreatedFromResId();
    }

    /** Presses the positive button of the confirm dialog shown last. */
    private static void confirm() {
        // This relies on the confirm dialog being the latest one shown. A later dialog would
        // receive the click instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        settle();
    }
}
