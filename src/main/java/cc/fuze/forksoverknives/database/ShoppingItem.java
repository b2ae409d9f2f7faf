/*
 * Builds one shopping-list line from a RecipeIngredient and merges further recipe lines for the
 * same ingredient into it. The constructor copies the Ingredient's fields into the inherited ones,
 * plus the quantity, unit, attribute and description of the recipe line. combine then adds more
 * lines when their units allow and records each merged id in recipeIngredientIds. A non-null
 * customName marks a custom line and replaces the ingredient name in getName and getUnitName,
 * while compareTo orders items by aisle, checked state and name.
 */
package cc.fuze.forksoverknives.database;

import java.util.ArrayList;

public class ShoppingItem extends Ingredient implements Comparable<ShoppingItem> {

	/**
	 * customName is set only for items built from a custom recipe line, and its being non-null is
	 * what getName and getUnitName test.
	 */
	private String description, unit, unitPlural, attribute, metric, customName;
	private float quantityMin, quantityMax;
	boolean checked, hideInShoppingList;
	ArrayList<String> recipeIngredientIds;
	
	public ShoppingItem(RecipeIngredient recipeIngredient) {
		// A null argument leaves every field at its default value.
		if (recipeIngredient != null) {
			Ingredient ingredient = recipeIngredient.getIngredient();
			if (ingredient != null) {
				// The Ingredient's values are copied into the inherited fields, so super.getName
				// works on this object's own copy.
				this.id = ingredient.id;
				this.name = ingredient.name;
				this.namePlural = ingredient.namePlural;
				this.aisleId = ingredient.aisleId;
				this.aisleName = ingredient.aisleName;
				this.order = ingredient.order;
				this.addable = ingredient.addable;
				this.searchable = ingredient.searchable;
				this.quantityMin = recipeIngredient.getQuantityMin();
				this.quantityMax = recipeIngredient.getQuantityMax();
				this.description = recipeIngredient.getDescription();
				this.unit = recipeIngredient.getUnit();
				this.unitPlural = recipeIngredient.getUnitPlural();
				this.attribute = recipeIngredient.getAttribute();
				this.hideInShoppingList = recipeIngredient.hideDescriptionOnShoppingList();
			} else {
				// Custom items keep their own name and aisle. Their description is empty, so
				// hideDescriptionOnShoppingList returns true and the quantities stay 0.
				customName = recipeIngredient.getIngredientName();
				aisleName = recipeIngredient.getAisleName();
				unit = unitPlural = description = "";
			}
			// Both kinds of item take the line's checked state and start the id list with its id,
			// which combine then extends.
			this.checked = recipeIngredient.isChecked();
			recipeIngredientIds = new ArrayList<String>();
			recipeIngredientIds.add(recipeIngredient.getId());
		}
	}
	
	public String getName(){
		String displayName;
		if (this.customName != null) {
			displayName = this.customName;
		} else {
			// Same plural rule as RecipeIngredient.getIngredientName but on the summed quantities,
			// so merging two unitless lines of 1 each makes the name plural.
			boolean plural = quantityMin > 1 || quantityMax > 1 || !unit.isEmpty();
			displayName = attribute + super.getName(plural);
		}
		return displayName;
	}

	public String getUnitName() {
		// combine compares this string with the recipe line's own getUnitName to decide whether
		// quantities can be added.
		return customName != null ? customName : unit + " " + attribute + super.getName(false);
	}
	
	@Override
	public int compareTo(ShoppingItem another) {
		// Items sort by aisle name, compared case-sensitively, then unchecked before checked, then
		// display name ignoring case.
		int diff = getAisleName().compareTo(another.getAisleName());
		if (diff == 0) {
			if (checked && !another.checked) {
				diff = 1;
			} else if (!checked && another.checked) {
				diff = -1;
			} else {
				diff = getName().compareToIgnoreCase(another.getName());
			}
		}
		return diff;
	}

	// Merges the quantities when either side has no quantity or both use the same unit
	public boolean combine(RecipeIngredient recipeIngredient) {
		boolean combined = false;
		if (recipeIngredient != null){
			// Lines merge when at least one side has no positive quantity, or when both unit names
			// match exactly. With the same ingredient, 1 cup plus 2 cups gives min 3, while 1 cup
			// plus 2 tbsp is refused: false is returned and nothing changes.
			if (!(quantityMin > 0 && recipeIngredient.getQuantityMin() > 0) || getUnitName().equals(recipeIngredient.getUnitName())) {
				recipeIngredientIds.add(recipeIngredient.getId());
				// Minimums and maximums are summed separately.
				this.quantityMin += recipeIngredient.getQuantityMin();
				this.quantityMax += recipeIngredient.getQuantityMax();
				// An item without a unit takes the unit of the first merged line that has one.
				if (this.unit.isEmpty()) {
					this.unit = recipeIngredient.getUnit();
					this.unitPlural = recipeIngredient.getUnitPlural();
				}
				// The description stays while the lines agree. Two different non-empty
				// descriptions clear it, and hideDescriptionOnShoppingList then hides it.
				if (this.description.isEmpty()) {
					this.description = recipeIngredient.getDescription();
				} else if (!recipeIngredient.getDescription().isEmpty() && !this.description.equals(recipeIngredient.getDescription())){
					this.description = "";
				}
				combined = true;
			}
		}
		return combined;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked){
		this.checked = checked;
	}
	
	public String getQuantity(){
		String quantity;
		// Formats the merged totals by the same rules as RecipeIngredient.getQuantity; merged min
		// 2 and max 0 with units "cup"/"cups" give "2 cups".
		if (getQuantityMax() > getQuantityMin()) {
			quantity = decimalToFraction(getQuantityMin()) + " - " + decimalToFraction(getQuantityMax());
		} else if (getQuantityMin() > 0) {
			quantity = decimalToFraction(getQuantityMin());
		} else {
			return "";
		}
		boolean plural = quantityMin > 1 || quantityMax > 1;
		if (!plural || unitPlural.isEmpty()) {
			if (!unit.isEmpty()) {
				quantity += " " + unit; 
			}
		} else {
			quantity += " " + unitPlural;
		}
		return quantity;
	}
	
	public float getQuantityMin() {
		return quantityMin;
	}
	
	public float getQuantityMax() {
		return quantityMax;
	}
	
	public String getDescription() {
		return description;
	}
	
	public boolean hideDescriptionOnShoppingList(){
		// hideInShoppingList comes only from the first recipe line, and a description cleared by
		// combine is hidden as well.
		return hideInShoppingList || description == null || description.isEmpty();
	}
	
	// Approximates the fractional part with the closest j/i (i up to 20) and prefers vulgar fraction glyphs
	private String decimalToFraction(float number) {
		int wholePart = (int) number;
		boolean achou = false;
		int denominador = 1;
		int numerador = 0;
		float resto = number - wholePart;
		if (resto < 0.001) {
			return wholePart + "";
		} else {
			float minDifference = 1;
			// The search runs as in the RecipeIngredient copy: 0.75 matches 3/4 exactly and gives
			// "¾", and 2.5 gives "2½".
			for (int i = 1; i <= 20; i++) {
				for (int j = 1; j < 20; j++) {
					if (j / (float) i - resto == 0) {
						achou = true;
						numerador = j;
						denominador = i;
						break;
					} else if (Math.abs(j / (float) i - resto) < minDifference) {
						numerador = j;
						denominador = i;
						minDifference = Math.abs(j / (float) i - resto);
					}
				}
				if (achou) {
					break;
				}
			}
			numerador += wholePart * denominador;
			if (denominador == 1) {
				return String.valueOf(numerador);
			} else {
				int prefix = 0;
				while (numerador > denominador) {
					numerador -= denominador;
					prefix++;
				}
				String stringAux = "";
				if (numerador == 1 && denominador == 2) {
					stringAux = "½";
				} else if (numerador == 1 && denominador == 4) {
					stringAux = "¼";
				} else if (numerador == 3 && denominador == 4) {
					stringAux = "¾";
				} else if (numerador == 1 && denominador == 3) {
					stringAux = "⅓";
				} else if (numerador == 2 && denominador == 3) {
					stringAux = "⅔";
				} else if (numerador == 1 && denominador == 5) {
					stringAux = "⅕";
				} else if (numerador == 2 && denominador == 5) {
					stringAux = "⅖";
				} else if (numerador == 3 && denominador == 5) {
					stringAux = "⅗";
				} else if (numerador == 4 && denominador == 5) {
					stringAux = "⅘";
				} else if (numerador == 1 && denominador == 6) {
					stringAux = "⅙";
				} else if (numerador == 5 && denominador == 6) {
					stringAux = "⅚";
				} else if (numerador == 1 && denominador == 8) {
					stringAux = "⅛";
				} else if (numerador == 3 && denominador == 8) {
					stringAux = "⅜";
				} else if (numerador == 5 && denominador == 8) {
					stringAux = "⅝";
				} else if (numerador == 7 && denominador == 8) {
					stringAux = "⅞";
				}
				String retorno = "";
				if (prefix > 0) {
					retorno = String.valueOf(prefix);
				}
				return stringAux.length() > 0 ? retorno + stringAux : retorno + " " + numerador + "/" + denominador;
			}
		}
	}

	public ArrayList<String> getRecipeIngredientIds() {
		// The list itself is returned, so changes made by the caller affect this item.
		return recipeIngredientIds;
	}
	
}
