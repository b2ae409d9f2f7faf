/*
 * Shows a shopping list grouped by recipe as one flat list in which each recipe contributes a
 * header row followed by one row per ingredient. byRecipeList holds the sections, and getCount,
 * getView, removeShoppingListItem and getAbsolutePosition all convert between a flat position and
 * a (section, index) pair using the same header-plus-items layout. Tapping a row toggles its
 * checked state through Preferences and draws a strike-through bar, and after a quiet period the
 * adapter reloads through notifyDataSetChanged, which pulls a fresh list from DataManager. Long
 * presses on headers or rows ask for confirmation before removing a whole recipe or one
 * ingredient.
 */
package cc.fuze.forksoverknives.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.RecipeActivity;
import cc.fuze.forksoverknives.database.RecipeIngredient;
import cc.fuze.forksoverknives.util.ConfirmDialog;
import cc.fuze.forksoverknives.util.DataManager;
import cc.fuze.forksoverknives.util.Preferences;
import cc.fuze.forksoverknives.util.Utils;

import java.util.ArrayList;

public class ShoppingListByRecipeAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    ListView listView;

    /**
     * Sections in display order, one inner list per recipe; a header reads its title, cover and id
     * from the first element, so every inner list must be non-empty. It is replaced as a whole by
     * setList and by notifyDataSetChanged.
     */
    private ArrayList<ArrayList<RecipeIngredient>> byRecipeList;

	public ShoppingListByRecipeAdapter(Context context) {
		super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The pager adapter passes its own inflater here; confirmation dialogs are built from
     * inflater.getContext(), so this decides which context hosts them.
     */
    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setList(ArrayList<ArrayList<RecipeIngredient>> recipeList) {
        byRecipeList = recipeList;
    }

    /**
     * Removes whatever sits at flat position pos: a header removes the whole recipe, and an
     * ingredient row removes only that ingredient. pos must be below getCount() so that a section
     * is found.
     */
    public void removeShoppingListItem(int pos) {
        int position = -1, section = -1;
        int sumItems = 0, i;
        for (i = 0; i < byRecipeList.size(); i++) {
            // sumItems is compared before it is incremented, so equality means pos is this
            // section's header; after the increment it counts the header, which makes pos -
            // sumItems the index inside the section. With section sizes [2,3], pos 0 is header 0,
            // pos 2 is row 1 of section 0, pos 3 is header 1 and pos 4 is row 0 of section 1.
            if(sumItems++ == pos) {
                section = i;
                break;
            }
            else if(byRecipeList.get(i).size()+sumItems > pos) {
                section = i;
                position = pos-sumItems;
                break;
            }
            // Skip this section's items; its header was already counted by the increment above.
            sumItems+=byRecipeList.get(i).size();
        }
        // position still -1 means pos landed on a header rather than an ingredient.
        if(position == -1)
            Preferences.removeRecipeFromShoppingList(context, byRecipeList.get(section));
        else
            Preferences.removeFromShoppingList(context, byRecipeList.get(section).get(position));
    }

	@Override
	public int getCount() {
        // No list has been set yet, so the list shows as empty.
        if(byRecipeList == null)
            return 0;

        int sumItems = 0;
        for(ArrayList<RecipeIngredient> recipeList : byRecipeList) {
            sumItems += recipeList.size() + 1; // 1 more for section header
        }
        // With section sizes [2,3] this returns 3 + 4 = 7 rows.
        return sumItems;
    }

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    /**
     * Inverse of the mapping in getView: counts every earlier section's header and items, then
     * this section's header. With sizes [2,3], section 1 position 0 gives (2 + 1) + 0 + 1 = 4.
     */
    public int getAbsolutePosition(int section, int position) {
        int absolutePos = 0;
        for(int i = 0; i < section; i++) {
            absolutePos += byRecipeList.get(i).size() + 1;
        }
        absolutePos += position + 1;
        return absolutePos;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Resolves the flat position with the same loop as removeShoppingListItem, and
        // sectionPosition stays -1 for headers. Both builders inflate a new view on every call
        // rather than reusing convertView.
        int section = -1;
        int sectionPosition = -1;
        int sumItems = 0, i;

        for (i = 0; i < byRecipeList.size(); i++){
            if(sumItems++ == position) {
                section = i;
                break;
            }
            else if(byRecipeList.get(i).size()+sumItems > position) {
                section = i;
                sectionPosition = position-sumItems;
                break;
            }
            sumItems+=byRecipeList.get(i).size();
        }
        if (sectionPosition == -1) {
            return getSectionHeaderView(section, convertView, parent);
        }
        else
            return getRowView(section, sectionPosition, convertView, parent);
    }

	public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.slist_header_by_recipe, parent, false);

        TextView titleName = (TextView) convertView.findViewById(R.id.title_recipe);
        // The header takes the recipe's title, cover, id and custom flag from its first
        // ingredient.
        final RecipeIngredient item = byRecipeList.get(section).get(0);

        titleName.setText(item.getRecipeTitle());

        ImageView image = (ImageView) convertView.findViewById(R.id.image_recipe);
        // Only non-custom recipes load a cover and open RecipeActivity on tap; custom groups get a
        // fixed drawable and no tap handler.
        if(!item.isCustom()) {
            Utils.loadImage(item.getRecipeCover(), image);
            convertView.findViewById(R.id.open_linked).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RecipeActivity.class);
                    intent.putExtra("recipe_id", item.getRecipeId());
                    // context may be any Context passed in from outside, and this flag lets
                    // startActivity run when it is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } else
            image.setImageResource(R.drawable.my_items_recipe);

        // Every header, custom or not, offers removal of its whole recipe on long press.
        convertView.findViewById(R.id.open_linked).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(inflater.getContext());
                builder.setMessage("Are you sure you want to remove '" +
                        item.getRecipeTitle() + "' from your shopping list?")
                    .setPositiveButton(R.string.dialog_confirm_delete_recipe, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The recipe is cleared in DataManager by the section index captured
                            // when this header was built; unlike row removal below, no
                            // shopping-list notification is sent from here.
                            DataManager.getInstance().clearRecipe(section);
                            builder.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.clear_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    })
                    .show();
                // Returning true consumes the long press, so a click is not also delivered.
                return true;
            }
        });
        return convertView;
    }

	public View getRowView(final int section, final int sectionPosition, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.slist_cell, parent, false);

        final RecipeIngredient item = byRecipeList.get(section).get(sectionPosition);

        // Odd indices within a section are painted white and even ones keep the layout's
        // background; the count restarts at each recipe.
        if(sectionPosition % 2 != 0)
            convertView.setBackgroundColor(Color.WHITE);

        final TextView quantity = (TextView) convertView.findViewById(R.id.recipe_ingredient_quantity);
        final TextView ingredient = (TextView) convertView.findViewById(R.id.recipe_ingredient);
        final TextView comment = (TextView) convertView.findViewById(R.id.recipe_ingredient_comment);

        quantity.setText(item.getQuantity());
        ingredient.setText(item.getIngredientName());
        if(item.hideDescriptionOnShoppingList())
            comment.setVisibility(View.GONE);
        else
            comment.setText(item.getDescription());

        // If it is too big and there is description, it can take 2 lines
        if(ingredient.getText().length() >= 5 * 5 && comment.getVisibility() != View.GONE)
            ingredient.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // qL and iL receive the on-screen x and y of the quantity and ingredient views, offset
        // pads the strike-through bar on each side, and ingMargin is the bar's left edge when
        // there is no quantity; both come from Utils.getPixels for 3 and 100.
        final int[] qL = new int[2];
        final int[] iL = new int[2];
        final int offset = Utils.getPixels(context, 3);
        final int ingMargin = Utils.getPixels(context, 100);
        final View strikeThrough = convertView.findViewById(R.id.strike_througth);
        // This params object is shared by the initial draw and the click handler and is changed in
        // place before being set back on the bar.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) strikeThrough.getLayoutParams();
        if(item.isChecked()) {
            quantity.setTextColor(Utils.getSLTextColor(true));
            ingredient.setTextColor(Utils.getSLTextColor(true));
            comment.setTextColor(Utils.getSLTextColor(true));
            // Location and measured width are read in a later main-thread message, giving the
            // newly inflated row a chance to be laid out first so the values are non-zero.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    quantity.getLocationOnScreen(qL);
                    ingredient.getLocationOnScreen(iL);
                    // Without a quantity the bar starts at ingMargin - offset and covers only the
                    // ingredient; otherwise it starts offset before the quantity and ends offset
                    // past the ingredient's right edge. Example: quantity at x=40, ingredient at
                    // x=120 with width 200, offset 6: margin 34, width (120 + 200 - 40) + 12 =
                    // 292.
                    if (quantity.getText().length() == 0) {
                        params.setMargins(ingMargin - offset,0,0,0);
                        params.width = ingredient.getMeasuredWidth() + ((offset*2));
                    } else {
                        params.setMargins(qL[0] - offset,0,0,0);
                        params.width = ((iL[0] + ingredient.getMeasuredWidth()) - qL[0]) + (offset*2);
                    }
                    strikeThrough.setLayoutParams(params);
                    strikeThrough.setVisibility(View.VISIBLE);
                }
            });
        }

        convertView.findViewById(R.id.slist_ingredient_pressable).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(inflater.getContext());
                builder.setMessage("Are you sure you want to remove '" +
                        item.getIngredientName() + "' from your shopping list?")
                    .setPositiveButton(R.string.remove_favorite, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The ingredient is removed from storage first, then DataManager is
                            // told the shopping list changed.
                            Preferences.removeFromShoppingList(context, item);
                            DataManager.getInstance().notifyShoppingList();
                            builder.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.clear_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    })
                    .show();
                return true;
            }
        });

        // A tap restyles this row in place and leaves the full refresh to the delayed runnable
        // below.
        convertView.findViewById(R.id.slist_ingredient_pressable).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The branch below reads item.isChecked() after checkIngredient has run.
                        Preferences.checkIngredient(context, item);
                        if(item.isChecked()) {
                            quantity.setTextColor(Utils.getSLTextColor(true));
                            ingredient.setTextColor(Utils.getSLTextColor(true));
                            comment.setTextColor(Utils.getSLTextColor(true));
                            // Scales x from 0.1 to 1 anchored at the left edge for 150 ms, so the
                            // bar appears to draw from left to right.
                            ScaleAnimation animation = new ScaleAnimation(0.1f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
                            animation.setDuration(150);
                            strikeThrough.setAnimation(animation);

                            quantity.getLocationOnScreen(qL);
                            ingredient.getLocationOnScreen(iL);
                            if (quantity.getText().length() == 0) {
                                params.setMargins(ingMargin - offset,0,0,0);
                                params.width = ingredient.getMeasuredWidth() + ((offset*2));
                            } else {
                                params.setMargins(qL[0] - offset,0,0,0);
                                params.width = ((iL[0] + ingredient.getMeasuredWidth()) - qL[0]) + (offset*2);
                            }
                            strikeThrough.setLayoutParams(params);
                            strikeThrough.setVisibility(View.VISIBLE);
                            strikeThrough.animate();
                        } else {
                            quantity.setTextColor(Utils.getSLTextColor(false));
                            ingredient.setTextColor(Utils.getSLTextColor(false));
                            comment.setTextColor(Utils.getSLTextColor(false));
                            strikeThrough.setVisibility(View.INVISIBLE);
                        }
                        // Each tap stamps last, and the delayed runnable refreshes only if no
                        // later tap has overwritten it, so a burst of taps on any rows gives one
                        // reload 2 s after the final tap.
                        last = System.currentTimeMillis();
                        final long myTime = last;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(myTime == last) {
                                    notifyDataSetChanged();
                                    last = -1;
                                }
                            }
                        }, 2000);
                    }
                });
		return convertView;
	}

    /**
     * Time of the most recent tap on any row, shared by all rows of this adapter; reset to -1 once
     * the delayed refresh has run.
     */
    private long last;

    @Override
    public void notifyDataSetChanged() {
        // Stored lists are reloaded before the by-recipe list is fetched from DataManager, and
        // only then are attached views told to redraw.
        Preferences.reloadShoppingLists(context);
        byRecipeList = DataManager.getInstance().getByRecipeList();
        super.notifyDataSetChanged();
    }
}
