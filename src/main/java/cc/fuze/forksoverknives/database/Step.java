/*
 * Holds one recipe step read from the database, or a chef's-notes step built from plain text, and
 * prepares HTML for display. Both constructors turn newlines into <br/> and pairs of '~' into bold
 * tags. The cursor constructor also splits the step's ingredient text into StepIngredient objects
 * and joins their HTML into formattedIngredients. Steps sort by their order value.
 */
package cc.fuze.forksoverknives.database;

import android.database.Cursor;

import java.util.ArrayList;

public class Step implements Comparable<Step> {

	long id, recipeId, recipeLinkedId;
	int order;
	String groupTitle, description, ingredientsRAW, ingredientsMetrics, htmlDescription;
	ArrayList<StepIngredient> ingredients;
	private String formattedIngredients;
	
	public Step(String chefNotes) {
		// An id of -1 makes isChefNotes true, and order Integer.MAX_VALUE puts the notes after
		// every step whose order is zero or more.
		id = -1;
		order = Integer.MAX_VALUE;
		description = chefNotes;
		htmlDescription = description.replaceAll("\n", "<br/>");
		// Pairs of '~' mark bold text
		while (htmlDescription.indexOf('~') != -1) {
			// Each pass turns the first remaining '~' into <b> and the next one into </b>, so "a
			// ~b~ c" becomes "a <b>b</b> c".
			htmlDescription = htmlDescription.replaceFirst("~", "<b>");
			htmlDescription = htmlDescription.replaceFirst("~", "</b>");
		}
		// Chef notes have no ingredients, and formattedIngredients and ingredientsRAW stay null
		// here.
		ingredients = new ArrayList<StepIngredient>();
	}
	
	public Step(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndex("id"));
		recipeId = cursor.getLong(cursor.getColumnIndex("recipe_id"));
		recipeLinkedId = cursor.getLong(cursor.getColumnIndex("recipe_linked_id"));
		order = cursor.getInt(cursor.getColumnIndex("order"));
		groupTitle = cursor.getString(cursor.getColumnIndex("group_title"));
		// The description and ingredients columns are trimmed, while ingredients_metric is kept as
		// stored.
		description = cursor.getString(cursor.getColumnIndex("description")).trim();
		ingredientsRAW = cursor.getString(cursor.getColumnIndex("ingredients")).trim();
		ingredientsMetrics = cursor.getString(cursor.getColumnIndex("ingredients_metric"));
		htmlDescription = description.replaceAll("\n", "<br/>");
		while (htmlDescription.indexOf('~') != -1) {
			htmlDescription = htmlDescription.replaceFirst("~", "<b>");
			htmlDescription = htmlDescription.replaceFirst("~", "</b>");
		}
		ingredients = new ArrayList<StepIngredient>();
		formattedIngredients = "";
		try{
			// Ingredient text of three characters or fewer counts as none. Each line becomes a
			// StepIngredient, whose toString HTML is appended with the HTML middle-dot entity as
			// separator.
			if(ingredientsRAW.trim().length() > 3){
				String[] stepIngredients = ingredientsRAW.split("\n"); 
				for (String ingredient : stepIngredients) {
					if (!ingredients.isEmpty()) {
						formattedIngredients += " &middot; ";
					}
					ingredients.add(new StepIngredient(ingredient));
					formattedIngredients += ingredients.get(ingredients.size()-1);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public boolean isChefNotes() {
		return id < 0;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(long recipeId) {
		this.recipeId = recipeId;
	}

	public long getRecipeLinkedId() {
		return recipeLinkedId;
	}

	public void setRecipeLinkedId(long recipeLinkedId) {
		this.recipeLinkedId = recipeLinkedId;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public String getDescription() {
		return description;
	}
	
	public String getHtmlDescription() {
		return htmlDescription;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<StepIngredient> getIngredients() {
		return ingredients;
	}

	public void setIngredients(ArrayList<StepIngredient> ingredients) {
		this.ingredients = ingredients;
	}

	public String getIngredientsMetrics() {
		return ingredientsMetrics;
	}

	public void setIngredientsMetrics(String ingredientsMetrics) {
		this.ingredientsMetrics = ingredientsMetrics;
	}

	@Override
	public String toString() {
		// Returns the plain description and the raw ingredient text, not the HTML forms.
		return description + "\n\n" + ingredientsRAW;
	}

	@Override
	public int compareTo(Step another) {
		return this.order - another.order;
	}
	
	public String getFormattedIngredients(){
		return formattedIngredients;
	}
	
}
