package cc.fuze.forksoverknives;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTest {

    /** J9: the recipe's heart toggles a favourite; the Favourites page lists them; a long press removes one and the toolbar clears all, each after its confirm dialog. */
    @Test
    public void heartListLongPressAndClearAll() {
        RecipeActivity recipe = null;
        for (long id : new long[]{6, 3, 9})
            recipe = pressHeart(id);
        assertEquals("Recipe added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_menu_favorite_selected_light, heartIcon(recipe));
        ((Toolbar) recipe.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        assertEquals("Recipe removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_menu_favorite_normal_light, heartIcon(recipe));

        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("menu", 3));
        settle();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.personal_favorites_list);
        assertEquals(Arrays.asList("Penne with Roasted Pepper Sauce", "Red Lentil Stew"), sorted(titles(list)));

        String removed = titles(list).get(0);
        row(list, 0).findViewById(R.id.recipe_detailed_clickable).performLongClick();
        confirm();
        assertEquals(1, titles(list).size());
        assertFalse(titles(list).contains(removed));

        ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_clear_favorites, 0);
        confirm();
        assertEquals(0, titles(list).size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_favorites).getVisibility());
    }

    private static RecipeActivity pressHeart(long id) {
        RecipeActivity recipe = start(RecipeActivity.class, new Intent().putExtra("recipe_id", id));
        settle();
        ((Toolbar) recipe.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        return recipe;
    }

    private static int heartIcon(RecipeActivity recipe) {
        return shadowOf(((Toolbar) recipe.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_favorite).getIcon())
                .getCreatedFromResId();
    }

    /** Presses the positive button of the confirm dialog shown last. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        settle();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(list, i).findViewById(R.id.title_recipe)).getText().toString());
        return titles;
    }

    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }
}
