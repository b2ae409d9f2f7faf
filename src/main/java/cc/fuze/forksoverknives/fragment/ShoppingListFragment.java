/*
 * Shows the shopping list in a tabbed pager, where page 0 lists items by aisle and any other page
 * lists them by recipe, and adds a toolbar menu to add, share and clear items.
 * `toggleAddIngredient` shows or hides an add cell with a text field and an aisle spinner; while
 * that cell is shown, any menu item or the navigation icon closes it first. Adding writes through
 * `Preferences` and then calls `notifyShoppingList` on the data manager. Clearing goes through the
 * data manager, then `notifyDataSetChanged` on the shared pager adapter, then `updateIcons`.
 * Sharing picks one of two listeners by the current page, and both build their output from the
 * data manager's lists, leaving out checked items.
 */
package cc.fuze.forksoverknives.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cc.fuze.common.view.CustomViewPager;
import cc.fuze.common.view.SlidingTabLayout;
import cc.fuze.forksoverknives.MenuActivity;
import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.adapter.ShoppingListPagerAdapter;
import cc.fuze.forksoverknives.adapter.SpinnerAdapter;
import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.database.RecipeIngredient;
import cc.fuze.forksoverknives.database.ShoppingItem;
import cc.fuze.forksoverknives.util.ConfirmDialog;
import cc.fuze.forksoverknives.util.Preferences;
import cc.fuze.forksoverknives.util.Utils;

import java.util.ArrayList;

public class ShoppingListFragment extends MenuFragment
    implements Toolbar.OnMenuItemClickListener {

  private View rootView;
  private LayoutInflater inflater;
  private CustomViewPager mViewPager;
  private SlidingTabLayout mSlidingTabLayout;
  private View emptyBackground;
  private View cancelAdd;
  private View addCell;
  /**
   * Filled by `initSpinner` with the database aisles plus "Other" inserted at index 0.
   */
  ArrayList<String> aisleArray;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept so the pager adapter and `Utils.share` can inflate views after `onCreateView` returns.
    this.inflater = inflater;
    rootView = inflater.inflate(R.layout.slist_fragment, container, false);
    return rootView;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    emptyBackground = rootView.findViewById(R.id.empty_shopping_list);
    cancelAdd = rootView.findViewById(R.id.cancel_add);
    addCell = rootView.findViewById(R.id.add_cell);

    mViewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);

    mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

    // The adapter is stored on the data manager and read back from it, so the clear handlers below
    // call `notifyDataSetChanged` on this same instance.
    getDataManager().setShoppingListPagerAdapter(new ShoppingListPagerAdapter(inflater, emptyBackground));
    mViewPager.setAdapter(getDataManager().getShoppingListPagerAdapter());
    mSlidingTabLayout.setViewPager(mViewPager);

    toolbar.inflateMenu(R.menu.shopping_list);
    toolbar.setOnMenuItemClickListener(this);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // With the add cell open, it is closed first (which also hides the keyboard) and the menu
        // opens 250 ms later rather than at once.
        if (addCell.isShown()) {
          toggleAddIngredient();
          toolbar.postDelayed(new Runnable() {
            @Override public void run() {
              ((MenuActivity) getActivity()).openMenu();
            }
          }, 250);
        } else {
          ((MenuActivity) getActivity()).openMenu();
        }
      }
    });
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    // While the add cell is shown, any menu item only closes it, so share and clear cannot run
    // with the cell open.
    if (addCell.isShown() || item.getItemId() == R.id.action_add) {
      toggleAddIngredient();
    } else if (item.getItemId() == R.id.action_share_shopping_list) {
      share();
    } else if (item.getItemId() == R.id.action_clear_shopping_list) {

      final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
      // Defaults are for a plain list; when `Preferences` reports a mixed list, other strings are
      // used and a third button is added that clears only the checked items.
      int message = R.string.clear_slist_message_1;
      int removeAll = R.string.clear_slist_confirm_1;

      if (Preferences.hasMixedShoppingList(getActivity())) {
        message = R.string.clear_slist_message_2;
        removeAll = R.string.clear_slist_confirm_2;

        builder.setPositiveButton(R.string.clear_bought_confirm, new View.OnClickListener() {
          @Override public void onClick(View dialog) {
            getDataManager().clearCheckedShoppingItems();
            getDataManager().getShoppingListPagerAdapter().notifyDataSetChanged();
            updateIcons();
            builder.dismiss();
          }
        });
      }

      builder.setMessage(message)
          .setNeutralButton(removeAll, new View.OnClickListener() {
            @Override public void onClick(View dialog) {
              getDataManager().clearAllShoppingItems();
              getDataManager().getShoppingListPagerAdapter().notifyDataSetChanged();
              updateIcons();
              builder.dismiss();
            }
          })
          .setNegativeButton(R.string.clear_cancel, new View.OnClickListener() {
            @Override public void onClick(View dialog) {
              builder.dismiss();
            }
          });
      builder.show();
    }
    // Every item counts as handled, including unknown ids.
    return true;
  }

  @Override public void onResume() {
    super.onResume();
    // Reloads the list data on each return to the fragment, then re-evaluates which menu items are
    // enabled.
    getDataManager().notifyShoppingList();
    updateIcons();
  }

  public void updateIcons() {
    // Share and clear are disabled only when the cancel view is hidden and the by-aisle list is
    // empty. With the add cell open they stay enabled even on an empty list, so tapping one still
    // reaches `onMenuItemClick` and closes the cell.
    if (cancelAdd.getVisibility() != View.VISIBLE && getDataManager().getByAisleList().isEmpty()) {
      toolbar.getMenu().findItem(R.id.action_share_shopping_list).setEnabled(false);
      toolbar.getMenu().findItem(R.id.action_clear_shopping_list).setEnabled(false);
    } else {
      toolbar.getMenu().findItem(R.id.action_share_shopping_list).setEnabled(true);
      toolbar.getMenu().findItem(R.id.action_clear_shopping_list).setEnabled(true);
    }
  }

  public void toggleAddIngredient() {
    // Same view as the `addCell` field, looked up again.
    View v = rootView.findViewById(R.id.add_cell);
    final boolean visible = (v.getVisibility() == View.VISIBLE);
    final EditText editText = (EditText) v.findViewById(R.id.edit_text);
    final Spinner spinner = (Spinner) v.findViewById(R.id.slist_spinner);
    // A spinner without an adapter means the cell has never been opened, so the spinner and add
    // actions are wired only once.
    if (spinner.getAdapter() == null) {
      initSpinner(spinner);
      initAddActions(editText, spinner);
    }

    if (visible) {
      v.setVisibility(View.GONE);
      cancelAdd.setVisibility(View.GONE);

      // Closing brings back the empty background only when the by-aisle list is empty; opening
      // always hides it with `INVISIBLE`, which keeps its layout space.
      if (getDataManager().getByAisleList().isEmpty()) {
        emptyBackground.setVisibility(View.VISIBLE);
      }

      mViewPager.requestFocus();
      Utils.hideKeyboard(editText);
    } else {
      v.setVisibility(View.VISIBLE);
      emptyBackground.setVisibility(View.INVISIBLE);
      cancelAdd.setVisibility(View.VISIBLE);

      editText.requestFocus();
      Utils.showKeyboard(editText);
    }


    updateIcons();

    // Reassigned on every toggle; each assignment does the same thing.
    cancelAdd.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        toggleAddIngredient();
      }
    });
  }

  private void initAddActions(final EditText editText, final Spinner spinner) {
    final ImageButton addSlist = (ImageButton) rootView.findViewById(R.id.add_slist);
    addSlist.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Toast toast;
        // Empty input stores nothing and only shows a toast offset by `Utils.getPixels(..., -50)`
        // from the center.
        if (editText == null || editText.getText() == null || editText.length() <= 0) {
          toast = Toast.makeText(getActivity(), "Please type ingredient name", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, Utils.getPixels(getActivity(), -50));
          toast.show();
        } else {
          String ingredientName = String.valueOf(editText.getText());
          // The aisle is whatever the spinner shows as a string, which is "Other" when the first
          // entry is selected.
          String aisleName = String.valueOf(spinner.getSelectedItem());
          Preferences.addToShoppingList(getActivity(), new RecipeIngredient(ingredientName, aisleName));
          // Cleared so the next ingredient can be typed straight away.
          editText.setText("");

          getDataManager().notifyShoppingList();

          toast = Toast.makeText(getActivity(), "Item added to list", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, Utils.getPixels(getActivity(), -50));
          toast.show();
        }
        // Runs after both the empty and the added case, requesting focus again 100 ms later so the
        // field stays ready for input.
        editText.postDelayed(new Runnable() {
          @Override public void run() {
            editText.requestFocus();
          }
        }, 100);
      }
    });
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Go action reuses the add button's click path. Returning false leaves the
        // event to default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
          addSlist.performClick();
        }
        return false;
      }
    });
  }

  public void initSpinner(final Spinner spinner) {
    // "Other" is inserted at position 0 so it sits first in the spinner, ahead of the database
    // aisles.
    aisleArray = RecipeDatabase.getInstance(getActivity()).getAisles();
    aisleArray.add(0, "Other");
    final SpinnerAdapter adapter = new SpinnerAdapter(
        getActivity(), aisleArray,
        R.layout.favorites_spinner_list_item, "Aisle");
    adapter.setDropDownViewResource(R.layout.favorites_spinner_dropdown);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any selection calls `setSelected(true)` on the adapter; nothing is ever reset to false
        // here.
        adapter.setSelected(true);
      }
      @Override public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    spinner.setAdapter(adapter);
  }



  public void share() {
    // Package names of messaging and other apps are passed to `Utils.share` together with the mail
    // apps found by the package manager.
    ArrayList<String> apps = new ArrayList<>();
    // Messaging
    apps.add("com.google.android.talk");        // Hangouts
    apps.add("com.android.mms");                // MMS
    apps.add("com.google.android.apps.messaging");
    apps.add("com.facebook.orca");              // FB Messenger
    //noinspection SpellCheckingInspection
    apps.add("com.whatsapp");
    apps.add("com.hp.android.print");           // HP Print
    apps.add("com.tencent.mobileqqi");          // QQ International
    apps.add("com.tencent.mobileqq");           // QQ
    apps.add("com.tencent.mm");                 // WeChat
    //noinspection SpellCheckingInspection
    apps.add("com.viber.voip");
    apps.add("jp.naver.line.android");
    apps.add("kik.android");
    apps.add("com.skype.raider");
    apps.add("com.kakao.talk");                 // KaKao
    apps.add("com.bbm");                        // Blackberry Messenger
    // EMAIL
    apps.addAll(Utils.getMailList(getActivity().getPackageManager()));

    // Page 0 is shared by aisle; every other page is shared by recipe.
    if (mViewPager.getCurrentItem() == 0) {
      Utils.share(inflater, apps, byAisleShare);
    } else {
      Utils.share(inflater, apps, byRecipeShare);
    }
  }

  /**
   * For each aisle group, unchecked items become bullet lines and the first item's aisle name
   * becomes the heading. A group whose items are all checked is left out: an aisle with two items,
   * one checked, yields a heading and one bullet. The result is inserted into the resource string
   * with `String.format`.
   */
  Utils.ShareListener byAisleShare = new ShoppingListShareListener() {
    @Override protected String getHtml() {
      String ingredients = "";
      ArrayList<ArrayList<ShoppingItem>> shoppingItems = getDataManager().getByAisleList();
      for (ArrayList<ShoppingItem> aisle : shoppingItems) {
        boolean hasItems = false;
        String aux = "";
        for (ShoppingItem shoppingItem : aisle) {
          if (!shoppingItem.isChecked()) {
            aux += "&#8226; " + shoppingItem.getQuantity() + " " + shoppingItem.getName() + "<br />";
            hasItems = true;
          }
        }
        if (hasItems) {
          // `get(0)` is reached only when `hasItems` is true, so the group has at least one item.
          ingredients += "<b><p>" + aisle.get(0).getAisleName() + "</p></b>";
          ingredients += "<ul>" + aux + "</ul>";
          ingredients += "<br />";
        }
      }
      return String.format(getString(R.string.share_by_aisle_html), ingredients);
    }

    @Override protected String getText() {
      String ingredients = "";
      ArrayList<ArrayList<ShoppingItem>> shoppingItems = getDataManager().getByAisleList();
      for (ArrayList<ShoppingItem> aisle : shoppingItems) {
        boolean hasItems = false;
        String auxSMS = "";
        for (ShoppingItem shoppingItem : aisle) {
          if (!shoppingItem.isChecked()) {
            // The plain form writes one "* quantity name" line per item, placed under a line
            // holding the aisle name.
            auxSMS += "* " + shoppingItem.getQuantity() + " " + shoppingItem.getName() + "\n";
            hasItems = true;
          }
        }
        if (hasItems) {
          ingredients += aisle.get(0).getAisleName() + "\n";
          ingredients += auxSMS;
        }
      }
      return String.format(getString(R.string.share_by_aisle_text), ingredients);
    }
  };

  /**
   * Same scheme as the by-aisle listener, but grouped by recipe with the recipe title as the
   * heading.
   */
  Utils.ShareListener byRecipeShare = new ShoppingListShareListener() {
    @Override protected String getHtml() {
      String ingredients = "";
      ArrayList<ArrayList<RecipeIngredient>> byRecipeList = getDataManager().getByRecipeList();
      for (ArrayList<RecipeIngredient> recipeGroup : byRecipeList) {
        boolean hasItems = false;
        String aux = "";
        for (RecipeIngredient recipeIngredient : recipeGroup) {
          if (!recipeIngredient.isChecked()) {
            aux += "&#8226; " + recipeIngredient.getQuantity() + " " + recipeIngredient.getIngredientName() + "<br />";
            hasItems = true;
          }
        }
        if (hasItems) {
          ingredients += "<b><p>" + recipeGroup.get(0).getRecipeTitle() + "</p></b>";
          ingredients += "<ul>" + aux + "</ul>";
          ingredients += "<br />";
        }
      }
      return String.format(getString(R.string.share_by_recipe_html), ingredients);
    }

    @Override public String getText() {
      String ingredients = "";
      ArrayList<ArrayList<RecipeIngredient>> byRecipeList = getDataManager().getByRecipeList();
      for (ArrayList<RecipeIngredient> recipeGroup : byRecipeList) {
        boolean hasItems = false;
        String aux = "";
        for (RecipeIngredient recipeIngredient : recipeGroup) {
          if (!recipeIngredient.isChecked()) {
            aux += "* " + recipeIngredient.getQuantity() + " " + recipeIngredient.getIngredientName() + "\n";
            hasItems = true;
          }
        }
        if (hasItems) {
          // The leading newline puts a blank line before each recipe title in the plain-text form.
          ingredients += "\n" + recipeGroup.get(0).getRecipeTitle() + "\n";
          ingredients += aux;
        }
      }
      return String.format(getString(R.string.share_by_recipe_text), ingredients);
    }
  };

  /**
   * Maps each share target to content. The HTML intent passes `getHtml()` through `Html.fromHtml`;
   * the email, text and print paths use `getText()`. Only the HTML and email intents set a
   * subject. Facebook and Twitter return null, and the default target reuses the text intent.
   */
  private abstract class ShoppingListShareListener implements Utils.ShareListener {

    @Override public Intent getHtmlIntent() {
      final Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/html");
      sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getHtml()));
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shopping List");
      return sendIntent;
    }

    @Override public Intent getEmailIntent() {
      final Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, getText());
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shopping List");
      return sendIntent;
    }

    @Override public Intent getTextIntent() {
      final Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, getText());
      return sendIntent;
    }

    @Override public String getPrintText() {
      return getText();
    }

    @Override public Intent getFacebookIntent() {
      return null;
    }

    @Override public Intent getTwitterIntent() {
      return null;
    }

    @Override public Intent getDefaultIntent() {
      return getTextIntent();
    }

    protected abstract String getHtml();

    protected abstract String getText();
  }
}
