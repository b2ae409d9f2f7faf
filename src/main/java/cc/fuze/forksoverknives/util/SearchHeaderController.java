/*
 * Holds the chef and up to two ingredients of the last search, each as a display name and an id,
 * and shows them in a header view. The setters only store values, so updateHeader must be called
 * afterwards to show them. Rows are shown or hidden by id, while hasElements checks only the
 * names.
 */
package cc.fuze.forksoverknives.util;

import android.view.View;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;

public class SearchHeaderController {
	private View header;
	
	/**
	 * An id of zero, the default, or a negative id hides its row in updateHeader.
	 */
	private long lastChefId;
	private long lastIngredientId1;
	private long lastIngredientId2;
	
	private String lastChef;
	private String lastIngredient1;
	private String lastIngredient2;
	
	public SearchHeaderController(View headerView) {
		this.header = headerView;
	}
	
	/**
	 * Checks names only, so a name whose id is zero counts here even though updateHeader hides its
	 * row.
	 */
	public boolean hasElements() {
		return lastChef != null || lastIngredient1 != null || lastIngredient2 != null;
	}
	
	public void updateHeader() {
		TextView tvChef = (TextView) header.findViewById(R.id.search_chef_name);
		TextView tvIng1 = (TextView) header.findViewById(R.id.search_ingredient_name_1);
		TextView tvIng2 = (TextView) header.findViewById(R.id.search_ingredient_name_2);
		View divider = header.findViewById(R.id.search_ingredient_chef_divider);
		
		// Visibility is set on the TextView's parent, so the whole row appears or disappears, not
		// just the text.
		if(lastChefId > 0) {
			((View)tvChef.getParent()).setVisibility(View.VISIBLE);
			tvChef.setText(lastChef);
		} else {
			((View)tvChef.getParent()).setVisibility(View.GONE);
		}
		
		if(lastIngredientId1 > 0) {
			((View)tvIng1.getParent()).setVisibility(View.VISIBLE);
			tvIng1.setText(lastIngredient1);
		} else {
			((View)tvIng1.getParent()).setVisibility(View.GONE);
		}
		
		if(lastIngredientId2 > 0) {
			((View)tvIng2.getParent()).setVisibility(View.VISIBLE);
			tvIng2.setText(lastIngredient2);
			
			// The divider shows only while both ingredient 2 and the chef are shown.
			divider.setVisibility(lastChefId > 0 ? View.VISIBLE : View.GONE);
		} else {
			((View)tvIng2.getParent()).setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	}

	public String getLastChef() {
		return lastChef;
	}

	public void setLastChef(String lastChef) {
		this.lastChef = lastChef;
	}

	public String getLastIngredient1() {
		return lastIngredient1;
	}

	public void setLastIngredient1(String lastIngredient) {
		this.lastIngredient1 = lastIngredient;
	}

	public String getLastIngredient2() {
		return lastIngredient2;
	}

	public void setLastIngredient2(String lastIngredient2) {
		this.lastIngredient2 = lastIngredient2;
	}

	public long getLastChefId() {
		return lastChefId;
	}

	public void setLastChefId(long lastChefId) {
		this.lastChefId = lastChefId;
	}

	public long getLastIngredientId1() {
		return lastIngredientId1;
	}

	public void setLastIngredientId1(long lastIngredientId) {
		this.lastIngredientId1 = lastIngredientId;
	}

	public long getLastIngredientId2() {
		return lastIngredientId2;
	}

	public void setLastIngredientId2(long lastIngredientId2) {
		this.lastIngredientId2 = lastIngredientId2;
	}
}
