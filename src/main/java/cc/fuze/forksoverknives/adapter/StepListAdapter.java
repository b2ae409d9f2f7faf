/*
 * Feeds an ExpandableListView with one combined list: linked recipes come first as plain rows,
 * then the recipe's steps, with chef notes appended as a final step when present; only step groups
 * have ingredient children. Positions at or past the linked count are mapped to step indexes by
 * relative. Each group view records its measured height, and getTotalHeight sums those heights so
 * notifyDataSetChanged can resize the footer to fill the space left below the list. The list
 * reports no groups until displayList(true) is called, which also shows a one-time coaching popup
 * placed over the first step view that getStepView stores in first.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.RecipeActivity;
import cc.fuze.forksoverknives.database.Recipe;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.database.Step;
import cc.fuze.forksoverknives.util.Preferences;
import cc.fuze.forksoverknives.util.Utils;

import java.util.ArrayList;

/**
 * Handles method list displaying step information, and ingredient lists for each step
 */

public class StepListAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Linked recipes occupy group positions 0 to linked.size() - 1, ahead of every step.
     */
    ArrayList<Recipe> linked;
    ArrayList<Step> steps;
    LayoutInflater inflater;
    ExpandableListView listView;
    boolean hasChefNotes;
    /**
     * Group position currently expanded, or -1 when none; step views read it to pick their
     * backgrounds, masks and borders.
     */
    private int expanded = -1;
    private View header, footer;
    /**
     * Height in pixels the list area must be able to scroll; getTotalHeight returns it before the
     * last group is measured, and the footer fills whatever the content leaves of it.
     */
    private int heightToScroll;
    private int desiredWidth;
    /**
     * While true the adapter reports zero groups and the footer is not resized after refreshes;
     * displayList toggles it.
     */
    boolean hide = true;
    /**
     * Measured height per group position, filled by getGroupView; its length is fixed in the
     * constructor.
     */
    int[] heights;

    /**
     * Sets up recipe data
     * @param context activity context
     * @param recipe recipe to display
     * @param listView list displaying steps
     * @param header invisible view that appears on top of lists
     * @param footer invisible view that appears on bottom of lists
     * @param heightToScroll pixels needing to scroll
     */
    public StepListAdapter(Context context, Recipe recipe, ExpandableListView listView, View header, View footer, int heightToScroll) {
        this.context = context;
        this.listView = listView;
        this.header = header;
        this.footer = footer;
        this.heightToScroll = heightToScroll;
        this.steps = recipe.getSteps(context);
        String notes = recipe.getChefNotes();
        if (notes != null && !notes.isEmpty()) {
            hasChefNotes = true;
            // The notes become an extra step at the end of the list, so they take the last group
            // position and getStepView draws them with the chef icon instead of a number.
            steps.add(new Step(notes));
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linked = RecipeDatabase.getInstance(context).getLinkedRecipes(recipe.getId());
        // Sized after the notes step is added so every group position, including the notes row,
        // has a slot.
        heights = new int[steps.size() + linked.size()];
    }

    @Override
    public int getGroupCount() {
        // Example: 2 linked recipes and 5 steps give 7 groups once shown, and 0 while hidden.
        return hide ? 0 : linked.size() + steps.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Linked rows never have children; a step's children are its ingredients.
        return groupPosition < linked.size() ? 0 : steps.get(relative(groupPosition)).getIngredients().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition < linked.size() ? linked.get(groupPosition).getTitle() : steps.get(relative(groupPosition)).getDescription();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only reached for step groups, since linked groups report no children.
        return steps.get(relative(groupPosition)).getIngredients().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the displayed text, so two groups with equal text get the same id.
        return getGroup(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        if (groupPosition < linked.size() || steps.get(relative(groupPosition)).isChefNotes()) { // linked recipe items or chef notes shouldn't expand
            // For these rows expanded is left unchanged and no refresh is requested, so they never
            // count as the expanded group.
            super.onGroupCollapsed(groupPosition);
            return;
        }
        // Recorded before refreshing so the redrawn step views whiten, mask and border themselves
        // relative to this group.
        expanded = groupPosition;
        super.onGroupExpanded(groupPosition);
        notifyDataSetChanged();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // The marker is cleared only when the collapsing group is the one recorded; collapsing any
        // other group leaves it as is.
        if (expanded == groupPosition) {
            expanded = -1;
        }
        super.onGroupCollapsed(groupPosition);
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = groupPosition < linked.size() ?
                getLinkedView(groupPosition, convertView, parent)
                : getStepView(groupPosition, isExpanded, convertView, parent);
        // Measures at the list's exact width with unbounded height so wrapped text gives the real
        // row height, which is stored for getTotalHeight.
        desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED); // resize view
        heights[groupPosition] = view.getMeasuredHeight();
        return view;
    }

    /**
     * Actual height taken up by list, used to resize footer for proper spacing/scrolling
     * @return height pixels used
     */
    public int getTotalHeight() {
        int totalHeight = 0;
        // A zero in the last slot means the last group has not been measured yet, so the full
        // scroll height is used and the footer drops to its minimum until real heights exist.
        if (heights[heights.length - 1] == 0) {
            totalHeight = heightToScroll;
        } else if (!hide) {
            for (int height : heights) {
                totalHeight += height;
            }
            // Child views are not recorded in heights, so the expanded group's ingredients are
            // added at a fixed cell height. Example: group heights 100, 120 and 80 with 3
            // ingredients at 40 pixels give 420.
            if (expanded != -1) {
                int ingredientHeight = context.getResources().getDimensionPixelSize(R.dimen.ingredient_cell_height);
                totalHeight += getChildrenCount(expanded) * ingredientHeight;
            }
        }
        return totalHeight;
    }

    /**
     * Each step cell with text description, a number, and a flag of whether expanded or not, etc.
     */
    public View getStepView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.recipe_method_parent_cell, parent, false);
        Step step = steps.get(relative(groupPosition));
        TextView stepText = (TextView) view.findViewById(R.id.step_description);
        TextView stepNumber = (TextView) view.findViewById(R.id.step_number);
        stepText.setText(Html.fromHtml(step.getHtmlDescription()));
        if (step.isChefNotes()) {
            stepNumber.setText("");
            stepNumber.setBackgroundResource(R.drawable.step_chef);
        } else {
            // Numbers count from 1 among steps only, so with 2 linked recipes group 3 is shown as
            // step 2.
            stepNumber.setText(String.valueOf(relative(groupPosition) + 1));
        }
        // Odd steps get a white background for alternating rows; while any group is expanded every
        // step turns white.
        if (expanded != -1 || relative(groupPosition) % 2 == 1) {
            View group = (View) stepText.getParent();
            group.setBackgroundColor(Color.WHITE);
        }
        // The white mask stays visible on steps other than the expanded one, fading them while a
        // group is open.
        if (expanded == -1 || expanded == groupPosition) {
            View whiteMask = view.findViewById(R.id.white_mask);
            whiteMask.setBackgroundColor(Color.TRANSPARENT);
        }
        // Only the expanded step keeps its border; if it has no ingredients the closing border is
        // drawn on the step itself, otherwise getChildView draws it on the last ingredient.
        if (expanded == -1 || expanded != groupPosition) {
            View border = view.findViewById(R.id.step_border);
            border.setVisibility(View.GONE);
        } else {
            if (getChildrenCount(groupPosition) == 0) {
                View border = view.findViewById(R.id.step_border_end);
                border.setVisibility(View.VISIBLE);
            }
        }
        // The latest view built for the first step is kept so the coaching popup can align to it.
        if (relative(groupPosition) == 0) {
            first = view;
        }
        return view;
    }

    /**
     * View for linked recipes
     */
    private View getLinkedView(final int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.recipe_ingredients_linked_cell, parent, false);
        TextView title = (TextView) view.findViewById(R.id.title_recipe);
        title.setText(linked.get(position).getTitle());
        ImageView image = (ImageView) view.findViewById(R.id.image_recipe);
        Utils.loadImage(linked.get(position).getCover(), image);
        // position is final so the listener opens the recipe this row was built for.
        view.findViewById(R.id.open_linked).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RecipeActivity.class);
                intent.putExtra("recipe_id", linked.get(position).getId());
                context.startActivity(intent);
            }
        });

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.EXACTLY);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.recipe_method_child_cell, parent, false);
        Step step = steps.get(relative(groupPosition));
        TextView text = (TextView) view.findViewById(R.id.step_ingredient_quantity);
        TextView name = (TextView) view.findViewById(R.id.step_ingredient);
        TextView comment = (TextView) view.findViewById(R.id.step_ingredient_comment);
        text.setText(step.getIngredients().get(childPosition).getQuantity());
        name.setText(step.getIngredients().get(childPosition).getName());
        comment.setText(step.getIngredients().get(childPosition).getComment());
        // Ingredients with an empty comment hide the comment line entirely.
        if (step.getIngredients().get(childPosition).getComment().isEmpty()) {
            comment.setVisibility(View.GONE);
        }
        // Odd ingredients get a white background, alternating like the steps.
        if (childPosition % 2 == 1) {
            View group = (View) name.getParent().getParent();
            group.setBackgroundColor(Color.WHITE);
        }
        // The last ingredient carries the closing border of the expanded step.
        if (childPosition == step.getIngredients().size() - 1) {
            View border = view.findViewById(R.id.step_border_end);
            border.setVisibility(View.VISIBLE);
        }
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.EXACTLY);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view;
    }

    /**
     * Offset in list (step items instead of linked items)
     * @param position raw position in overall list, which may include linked recipes
     * @return relative position eliminating linked recipes
     */
    private int relative(int position) {
        // Example: with 2 linked recipes, position 2 maps to step 0 and position 4 to step 2.
        return position - linked.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Footer resizing is skipped while hidden, where displayList has already set the footer to
        // 0.
        if (!hide) {
            // The delay gives the list time to lay out and measure the new rows before their
            // heights are summed.
            footer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int minimumScroll = Utils.getPixels(context, 56);
                    // Example: a scroll height of 1000 and content of 420 give a 580 footer;
                    // content of 990 would leave 10, so the minimum is used instead.
                    int requiredFooter = Math.max(minimumScroll, heightToScroll - getTotalHeight());
                    footer.getLayoutParams().height = requiredFooter; // resize footer to fill missing space
                    footer.requestLayout();
                }
            }, 300);
        }
    }

    /**
     * Shows or hides the method list, and shows the coaching popup if not yet completed.
     * @param onMethodTab whether or not currently switching to method
     */
    public void displayList(boolean onMethodTab) {
        hide = !onMethodTab;
        // On show the footer starts at the full scroll height and is trimmed once the refresh has
        // measured the rows.
        if (hide) {
            footer.getLayoutParams().height = 0;
            footer.requestLayout();
        } else {
            footer.getLayoutParams().height = heightToScroll;
            footer.requestLayout();
        }
        // Refreshing after hide is set makes getGroupCount switch between 0 and the full count.
        notifyDataSetChanged();
        // The popup shows only while the method list is visible and coaching is not yet marked
        // complete; the activity stays locked to portrait until the first step is tapped.
        if (!hide && !Preferences.isCoachingComplete(context)) {
            ((RecipeActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.coaching_popup, null);
            // Covers the whole window; its shadow layer fades in over 400 ms.
            final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            AlphaAnimation shadow = new AlphaAnimation(0, 1);
            shadow.setDuration(400);
            layout.findViewById(R.id.shadow_screen).startAnimation(shadow);
            popupWindow.showAtLocation(layout, Gravity.TOP, 0, 0);
            // If no first step view exists when this runs, the popup stays up without positioning,
            // hit box listener or ring.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (first != null) { // must calculate offset by information measured after view is shown
                        final View group = layout.findViewById(R.id.coaching);
                        // Turns the step's top within the list into a window offset by adding the
                        // status bar and action bar heights.
                        int margin = first.getTop() + Utils.getStatusBarHeight(context) + context.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) group.getLayoutParams();
                        params.setMargins(0, margin, 0, 0);
                        group.setLayoutParams(params);
                        View hitBox = group.findViewById(R.id.hit_box);
                        RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) hitBox.getLayoutParams();
                        // The hit box is made as tall as the first step row so a tap on that row
                        // is caught.
                        parameters.height = first.getMeasuredHeight();
                        hitBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) { // tapping the first step marks coaching complete and dismisses the window
                                popupWindow.dismiss();
                                // linked.size() + 0 is the group position of step 0.
                                listView.expandGroup(linked.size() + 0);
                                Preferences.markCoachingComplete(context);
                                ((RecipeActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        });
                        final AlphaAnimation alpha = new AlphaAnimation(0, 1);
                        alpha.setDuration(200);
                        // The message fades in 800 ms after the popup is positioned, once the ring
                        // has started bouncing in.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                group.findViewById(R.id.coaching_message).startAnimation(alpha); // fade text in
                                group.findViewById(R.id.coaching_message).setVisibility(View.VISIBLE);
                            }
                        }, 800);
                        final View ring = group.findViewById(R.id.coaching_ring);
                        enterBouncing(ring);
                        // Taps outside the hit box only bounce the ring; the popup stays until the
                        // first step is tapped.
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bounce(ring);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Set by getStepView to the most recent view built for step 0; null until that step is drawn.
     */
    View first;

    /**
     * Bounces the ring around a few times initially
     * @param view view to bounce
     */
    public void enterBouncing(final View view) {
        // Stages are chained by adding each duration to delay: grow from 0 to 1.15 at 350 ms,
        // shrink to 0.925 at 600, rise to 1.025 at 750 and settle at 1 at 850, each scaled about
        // the view's center.
        int delay = 350;
        float max = 1.15f, overshoot = 0.925f, slightBounce = 1.025f;
        ScaleAnimation fromSmall = new ScaleAnimation(0, max, 0, max, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        fromSmall.setDuration(250);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(fromSmall);
                // The ring becomes visible only as the first stage starts.
                view.setVisibility(View.VISIBLE);
            }
        }, delay);
        delay += fromSmall.getDuration();
        ScaleAnimation fromBig = new ScaleAnimation(max, overshoot, max, overshoot, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        fromBig.setDuration(150);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAnimation(fromBig);
                view.animate();
            }
        }, delay);
        delay += fromBig.getDuration();
        ScaleAnimation small = new ScaleAnimation(overshoot, slightBounce, overshoot, slightBounce, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        small.setDuration(100);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAnimation(small);
                view.animate();
            }
        }, delay);
        delay += small.getDuration();
        ScaleAnimation normal = new ScaleAnimation(slightBounce, 1, slightBounce, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        normal.setDuration(50);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAnimation(normal);
                view.animate();
            }
        }, delay);
    }

    /**
     * Bounces ring a smaller bit when the user taps the popup outside the hit box
     * @param view view to bounce
     */
    public void bounce(View view) {
        // The animation is loaded from resources on every tap.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce_once_shortcut));
    }
}
