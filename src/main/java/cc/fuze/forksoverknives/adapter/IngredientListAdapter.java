/*
 * Backs a recipe's ingredient list made of three sections: row 0 is an add-all / remove-all
 * header, the next rows are the recipe's linked recipes, and the rest are one row per ingredient.
 * recipeIngredients and shoppingItems are built together in the constructor, so the same index
 * names the same ingredient in both lists. The header and each addable ingredient row toggle
 * shopping-list membership through Preferences and then call notifyDataSetChanged. That call
 * recounts how many addable ingredients are on the list, stores the result in shoppingListState,
 * and refreshes the count on the shortcut view. It also bounces the shortcut in when the first
 * item goes on the list and shrinks it out when the last one is removed.
 */
package cc.fuze.forksoverknives.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.RecipeActivity;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.database.RecipeIngredient;
import cc.fuze.forksoverknives.database.ShoppingItem;
import cc.fuze.forksoverknives.util.ConfirmDialog;
import cc.fuze.forksoverknives.util.DataManager;
import cc.fuze.forksoverknives.util.Preferences;
import cc.fuze.forksoverknives.util.Utils;

import java.util.ArrayList;

public class IngredientListAdapter extends BaseAdapter {

    /**
     * Sums up how many addable ingredients of this recipe are on the shopping list; SOME means at
     * least one is on and at least one is off.
     */
    private enum State {NONE, SOME, ALL}

    ; // ALL = ALL ADD ABLE ITEMS

    // State
    Recipe             recipe;
    Context            context;
    LayoutInflater     inflater;
    /**
     * Stays null until updateContent first runs; a null value is not NONE, so that first run never
     * plays the enter animation, even when items are already on the list.
     */
    State              shoppingListState;
    /**
     * Same order and length as shoppingItems; Preferences calls always take the RecipeIngredient
     * at the index whose ShoppingItem was checked for isAddable.
     */
    ArrayList<RecipeIngredient> recipeIngredients;
    ArrayList<ShoppingItem> shoppingItems;
    /**
     * Shown as rows 1 to linked.size(); only the first entry is offered in the add-all dialog.
     */
    ArrayList<Recipe>   linked;
    /**
     * View outside the list holding the R.id.slist_shortcut_count label; its current visibility
     * decides which bounce animations run.
     */
    View               shortcut;

    /**
     * Its single %s receives the title of the first linked recipe.
     */
    String linkedFormat = "Would you like to also add ingredients for the related recipe '%s'?";


    /**
     * Loads the ingredients and linked recipes from the database once, here, and wraps each
     * ingredient in a ShoppingItem in the same order; shoppingListState is left unset until
     * updateContent runs.
     */
    public IngredientListAdapter(Context context, Recipe recipe, View shortcut) {
        this.recipe = recipe;
        this.context = context;
        this.shortcut = shortcut;
        this.shoppingItems = new ArrayList<>();
        this.recipeIngredients = RecipeDatabase.getInstance(context).getRecipeIngredients(recipe.getId());
        for (RecipeIngredient ri : recipeIngredients) {
            shoppingItems.add(new ShoppingItem(ri));
        }
        this.linked = RecipeDatabase.getInstance(context).getLinkedRecipes(recipe.getId());
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getItemsCount() {
        return shoppingItems.size();
    }

    public int getLinkedCount() {
        return linked.size();
    }

    @Override
    public int getCount() {
        // One header row plus both sections; for example, 2 linked recipes and 5 ingredients give
        // 8 rows, where row 0 is the header, rows 1 and 2 are linked recipes and rows 3 to 7 are
        // ingredients 0 to 4.
        return linked.size() + shoppingItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Uses the same three-way split as getView and returns a String label for every row.
        return position == 0 ? "Add all"
                : position <= linked.size() ? linked.get(position - 1).getTitle()
                : shoppingItems.get(position - linked.size() - 1).getName(false);
    }

    @Override
    public long getItemId(int position) {
        // The header always has id 0; the other rows use the id of their recipe or shopping item.
        return position == 0 ? 0
                : position <= linked.size() ? linked.get(position - 1).getId()
                : shoppingItems.get(position - linked.size() - 1).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Turns the list position into an index within its section; with 2 linked recipes,
        // position 3 becomes ingredient index 0.
        return (position == 0) ? getAddAllView(position, convertView, parent)
              : (position <= linked.size()) ? getLinkedView(position - 1, convertView, parent)
                : getIngredientView(position - linked.size() - 1, convertView, parent);
    }


    /**
     * Inflates a new header each time, so convertView is never reused. Checking the icon adds all
     * addable items. If there are linked recipes, a dialog then offers to add the first one's
     * ingredients, to open it, or to decline.
     */
    private View getAddAllView(final int position, View convertView, ViewGroup parent) {

        // Setup details
        View view = inflater.inflate(R.layout.recipe_ingredients_header, parent, false);
        final TextView addAllButton = (TextView) view.findViewById(R.id.add_all_label);
        final ToggleButton icon = (ToggleButton) view.findViewById(R.id.add_all_icon);

        // Only ALL shows the remove text; NONE, SOME and a still-null state show the add text with
        // the total ingredient count, including items that cannot be added.
        if (shoppingListState == State.ALL) {
            icon.setChecked(true);
            addAllButton.setText("Remove all items from shopping list");
        }
        else {
            icon.setChecked(false);
            addAllButton.setText("Add all " + recipeIngredients.size() + " items to shopping list");
        }

        // Fixed text size when the font scale is enlarged
        Configuration c = context.getResources().getConfiguration();
        // Setting the size in DIP ignores the user's font scale, so an enlarged font is held at
        // 17.5dp.
        if (c.fontScale > 1.0f) {
            addAllButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.5f);
        }

        // Click
        icon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A ToggleButton flips its checked state before it calls the click listener, so
                // isChecked here is the new state the user just chose.
                if (icon.isChecked()) {
                    addAll();
                    if (linked.size() > 0) {
                        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
                        builder
                                .setTitle(R.string.add_recipe_title)
                                .setMessage(String.format(linkedFormat, linked.get(0).getTitle()))
                                .setPositiveButton(R.string.add_recipe_all, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Adds every ingredient of the linked recipe without the
                                        // isAddable filter, then refreshes only the count label;
                                        // this adapter's rows and state are not recounted.
                                        Preferences.addToShoppingList(context, RecipeDatabase.getInstance(context).getRecipeIngredients(linked.get(0).getId()));
                                        updateCount();
                                        builder.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.add_recipe_no, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        builder.dismiss();
                                    }
                                })
                                .setNeutralButton(R.string.add_recipe_choose, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the linked recipe on its ingredients tab; the cast
                                        // below requires the adapter's context to be an Activity.
                                        Intent intent = new Intent(context, RecipeActivity.class);
                                        intent.putExtra("recipe_id", linked.get(0).getId());
                                        intent.putExtra("on_ingredients", true);
                                        context.startActivity(intent);
                                        ((Activity)context).overridePendingTransition(R.anim.slide_left_entering, R.anim.shrink_and_fade_out);
                                        builder.dismiss();
                                    }
                                });
                        builder.show();
                    }
                }
                else
                    removeAll();
            }
        });

        // Clickable cell
        view.findViewById(R.id.add_all_pressable).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Tapping anywhere on the cell goes through the icon, so it toggles the icon and
                // runs the same listener as a direct tap.
                icon.performClick();
            }
        });

        return view;
    }

    /**
     * position is already an index into linked. The open_linked view starts RecipeActivity for
     * that recipe without the on_ingredients extra.
     */
    private View getLinkedView(final int position, View convertView, ViewGroup parent) {

        // Setup details
        View view = inflater.inflate(R.layout.recipe_ingredients_linked_cell, parent, false);
        final TextView title = (TextView) view.findViewById(R.id.title_recipe);
        title.setText(linked.get(position).getTitle());
        ImageView image = (ImageView) view.findViewById(R.id.image_recipe);
        Utils.loadImage(linked.get(position).getCover(), image);

        // Click
        view.findViewById(R.id.open_linked).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                Intent intent = new Intent(context, RecipeActivity.class);
                intent.putExtra("recipe_id", linked.get(position).getId());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * position is an index into both shoppingItems and recipeIngredients; the view is freshly
     * inflated, so the icon starts unchecked.
     */
    private View getIngredientView(final int position, View convertView, ViewGroup parent) {

        // Setup details
        View view = inflater.inflate(R.layout.recipe_ingredients_cell, parent, false);
        ShoppingItem item = shoppingItems.get(position);

        final TextView quantity = (TextView) view.findViewById(R.id.recipe_ingredient_quantity);
        final TextView ingredient = (TextView) view.findViewById(R.id.recipe_ingredient);
        final TextView comment = (TextView) view.findViewById(R.id.recipe_ingredient_comment);

        quantity.setText(item.getQuantity());
        ingredient.setText(item.getName());
        comment.setText(item.getDescription());

        // Rows without a description hide the comment line entirely.
        if (item.getDescription() == null || item.getDescription().isEmpty())
            comment.setVisibility(View.GONE);

        // Check for long names
        if (ingredient.getText().length() >= 25 && comment.getVisibility() != View.GONE)
            ingredient.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);

        // Color alternation
        if (position % 2 == 0) {
            view.setBackgroundColor(0xFFFFFFFF);
        }

        // Check
        final ToggleButton icon = (ToggleButton) view.findViewById(R.id.add_icon);
        // The checked state comes from Preferences, not from the ShoppingItem's checked flag.
        // Items that cannot be added get an invisible icon, which still takes up its space, and no
        // click handlers.
        if (item.isAddable()) {
            if (Preferences.onShoppingList(context, recipeIngredients.get(position)))
                icon.setChecked(true);

            // Clickable cell
            view.findViewById(R.id.ingredient_pressable).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    icon.performClick();
                }
            });

            // Click
            icon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (icon.isChecked()) {
                        // After each single toggle, notifyDataSetChanged recounts the state, so
                        // the header text and the shortcut follow.
                        Preferences.addToShoppingList(context, recipeIngredients.get(position));
                        IngredientListAdapter.this.notifyDataSetChanged();
                    } else {
                        Preferences.removeFromShoppingList(context, recipeIngredients.get(position));
                        IngredientListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
        else {
            icon.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    // Action methods
    public void addAll() {
        // Goes only as far as the shorter list and collects the addable items, so Preferences
        // receives them in one call.
        ArrayList<RecipeIngredient> list = new ArrayList<>();
        for (int i = 0; i < recipeIngredients.size() && i < shoppingItems.size(); i++) {
            if (shoppingItems.get(i).isAddable())
                list.add(recipeIngredients.get(i));
        }
        Preferences.addToShoppingList(context, list);
        notifyDataSetChanged();
    }

    public void removeAll() {
        // Passes every ingredient of the recipe, addable or not.
        Preferences.removeRecipeFromShoppingList(context, recipeIngredients);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {

        // updateContent must run before super, so the state and checked flags are current when the
        // rows are drawn again.
        updateContent();
        super.notifyDataSetChanged();
    }

    /**
     * Counts the addable items on the list (in) and off it (out). With 4 addable items and 1 on
     * the list, in=1 and out=3, which gives SOME; with none on it the state is NONE, and with all
     * 4 it is ALL. A recipe with no addable items always ends up NONE.
     */
    public void updateContent() {

        boolean onSList;
        int in = 0;
        int out = 0;

        for (int i = 0; i < recipeIngredients.size() && i < shoppingItems.size(); i++) {

            if (shoppingItems.get(i).isAddable()) {
                onSList = Preferences.onShoppingList(context, recipeIngredients.get(i));
                shoppingItems.get(i).setChecked(onSList);
                if (onSList)
                    in++;
                else
                    out++;
            }
        }

        // Sets the count label before any animation changes the shortcut's visibility, so the
        // label bounces only if the shortcut was already showing.
        updateCount();

        // Update shortcut
        if (shoppingListState != State.NONE && in == 0)
            leaveBouncingAnimation();
        else if (shoppingListState == State.NONE && in > 0)
            enterBouncingAnimation();
        // The animation checks just above compare against the previous state, so this assignment
        // must stay after them.
        shoppingListState = (in == 0) ? State.NONE : (out == 0) ? State.ALL : State.SOME;
    }

    /**
     * Shows the shortcut at once, without animation, only while something is on the list and
     * currentTab is 1.
     */
    public void updateShortcut(int currentTab) {
        updateCount();

        if ((shoppingListState != State.NONE) && currentTab == 1)
            shortcut.setVisibility(View.VISIBLE);
        else
            shortcut.setVisibility(View.INVISIBLE);
    }

    /**
     * The number comes from DataManager's whole shopping list, not from this recipe alone; the
     * label bounces only when the shortcut is visible, and the new count is returned.
     */
    public int updateCount() {
        int newValue = DataManager.getInstance().getShoppingListSize();
        TextView count = (TextView) shortcut.findViewById(R.id.slist_shortcut_count);
        count.setText(String.valueOf(newValue));
        if (shortcut.getVisibility() == View.VISIBLE)
            count.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce_once_shortcut));
        return newValue;
    }

    // Animation

    public void enterBouncingAnimation() {
        // Does nothing if the shortcut is already visible. It posts four scale steps around the
        // view's centre at 0, 250, 400 and 500 ms: 0→1.15, 1.15→0.925, 0.925→1.025 and 1.025→1.0,
        // which is 550 ms in all. The shortcut becomes visible in the first step.
        if (shortcut.getVisibility() != View.VISIBLE) {

            // First step
            float max = 1.15f;
            float medium = 0.925f;
            int delay = 0;

            final ScaleAnimation animation1 = new ScaleAnimation(0, max, 0, max,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation1.setDuration(250);
            shortcut.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shortcut.setAnimation(animation1);
                    shortcut.animate();
                    shortcut.setVisibility(View.VISIBLE);
                }
            }, delay);
            // Each step starts when the previous one's duration has passed, so delay is a running
            // total.
            delay += animation1.getDuration();

            // Second step
            final ScaleAnimation animation2 = new ScaleAnimation(max, medium, max, medium,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation2.setDuration(150);
            shortcut.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shortcut.setAnimation(animation2);
                    shortcut.animate();
                }
            }, delay);
            delay += animation2.getDuration();

            // Third step
            max = 1.025f;
            medium = 1.0f;
            final ScaleAnimation animation3 = new ScaleAnimation(0.925f, max, 0.925f, max,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation3.setDuration(100);
            shortcut.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shortcut.setAnimation(animation3);
                    shortcut.animate();
                }
            }, delay);
            delay += animation3.getDuration();

            // Fourth step
            final ScaleAnimation animation4 = new ScaleAnimation(max, medium, max, medium,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation4.setDuration(50);
            shortcut.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shortcut.setAnimation(animation4);
                    shortcut.animate();
                }
            }, delay);
        }
    }

    public void leaveBouncingAnimation() {

        // Runs only while the shortcut is visible: it grows 1→1.15 over 50 ms, then at 50 ms
        // shrinks 1.15→0 over 200 ms, and the visibility is set to INVISIBLE in the first step.
        if (shortcut.getVisibility() == View.VISIBLE) {

            // First step
            float max = 1.15f;
            float medium = 0;
            int delay = 0;

            final ScaleAnimation animation1 = new ScaleAnimation(1, max, 1, max,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation1.setDuration(50);
            shortcut.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shortcut.setAnimation(animation1);
                    shortcut.animate();
                    shortcut.setVisibility(View.INVISIBLE);
                }
            }, delay);
            delay += animation1.getDuration();

            // Second step
            final ScaleAnimation animation2 = new ScaleAnimation(max, medium, max, medium,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation2.setDuration(200);
            shortcut.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shortcut.setAnimation(animation2);
                    shortcut.animate();
                }
            }, delay);
        }
    }
}
