/*
 * Models one ingredient line of a recipe, or a user-added shopping item, and formats its name,
 * unit and quantity for display. A database-backed instance is built from a cursor and then filled
 * in by setUnit, setRecipe and setIngredient. For any item that isn't custom, the name, unit-name
 * and aisle methods need setIngredient to have run. Custom items come from the two-string
 * constructor and carry their own name and aisle. Instances travel as Base64 text through
 * turnString and fromString, and compareTo orders them for a list grouped by recipe.
 */
package cc.fuze.forksoverknives.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeIngredient implements Serializable, Comparable<RecipeIngredient> {

	private String id, recipeTitle, attribute, description, unit, unitPlural, ingredientName, aisle, recipeCover;
	private long recipeId, ingredientId, unitId, unitMetricId;
	private float quantityMin, quantityMax, quantityMetric, quantityMetricMax;
	/**
	 * checked is not read from the cursor; it starts false and changes only through setChecked.
	 */
	private boolean hideDescInSL, checked;
	private Ingredient ingredient;

	public RecipeIngredient(Cursor cursor){
		id = cursor.getString(cursor.getColumnIndex("id"));
		unitId = cursor.getLong(cursor.getColumnIndex("unit_id"));
		recipeId = cursor.getLong(cursor.getColumnIndex("recipe_id"));
		ingredientId = cursor.getLong(cursor.getColumnIndex("ingredient_id"));
		unitMetricId = cursor.getLong(cursor.getColumnIndex("unit_metric_id"));
		unitMetricId = cursor.getInt(cursor.getColumnIndex("order"));
		hideDescInSL = cursor.getInt(cursor.getColumnIndex("hide_description_shopping_list")) != 0;
		quantityMin = cursor.getFloat(cursor.getColumnIndex("quantity"));
		quantityMax = cursor.getFloat(cursor.getColumnIndex("quantity_max"));
		quantityMetric = cursor.getFloat(cursor.getColumnIndex("quantity_metric"));
		quantityMetricMax = cursor.getFloat(cursor.getColumnIndex("quantity_metric_max"));
		description = cursor.getString(cursor.getColumnIndex("description"));
		attribute = cursor.getString(cursor.getColumnIndex("attribute"));
		// A non-blank attribute keeps one trailing space so it can go straight in front of the
		// ingredient name, as in "chopped onion"; a null or blank one becomes "" so concatenation
		// never yields "null".
		if (attribute != null && !attribute.trim().isEmpty()) {
			attribute = attribute.trim() + " ";
		} else {
			attribute = "";
		}
		// Units stay empty until setUnit runs, so the isEmpty checks in the formatting methods
		// never meet null.
		unit = unitPlural = "";
	}
	
	public RecipeIngredient(String ingredientName, String aisle){
		// The leading "c" makes isCustom true for this item, while the timestamp keeps ids made in
		// different milliseconds apart.
		id = "c" + System.currentTimeMillis();
		recipeTitle = "My Items";
		this.ingredientName = ingredientName;
		this.aisle = aisle;
		unit = unitPlural = "";
	}
	
	public boolean isCustom(){
		// Ids read from the database are expected to start with a digit; any other first
		// character, such as the "c" of a custom item, marks the item as custom. An empty id makes
		// charAt throw.
		return !Character.isDigit(id.charAt(0));
	}
	
	public void setUnit(Cursor cursor){
		unit = cursor.getString(cursor.getColumnIndex("name"));
		unitPlural = cursor.getString(cursor.getColumnIndex("name_plural"));
		// Missing unit names become "" so getQuantity and getIngredientName can test them with
		// isEmpty.
		if (unit == null) {
			unit = "";
		}
		if (unitPlural == null) {
			unitPlural = "";
		}
	}
	
	public void setRecipe(Cursor cursor) throws JSONException{
		recipeTitle = cursor.getString(cursor.getColumnIndex("title"));
		String coverData = cursor.getString(cursor.getColumnIndex("cover_data"));
		// cover_data holds a JSON object and only its "small" entry is kept; a missing key makes
		// getString throw JSONException to the caller, and a null column leaves recipeCover null.
		if (coverData != null) {
			recipeCover = new JSONObject(coverData).getString("small");
		}
	}
	
	@Override
	public int compareTo(RecipeIngredient another) {
		int diff;
		// Recipe items sort before custom items. Within a group the order is recipe title, then
		// unchecked before checked, then name ignoring case, so setRecipe must have run for recipe
		// items. Example: in one recipe, a checked "Beans" and an unchecked "apple" put apple
		// first.
		if (isCustom() && !another.isCustom()) {
			diff = 1;
		} else if (!isCustom() && another.isCustom()) {
			diff =  -1;
		} else {
			diff = recipeTitle.compareTo(another.recipeTitle);
			if (diff == 0) {
				if (checked && !another.checked) {
					diff = 1;
				} else if (!checked && another.checked) {
					diff = -1;
				} else {
					diff = getIngredientName().compareToIgnoreCase(another.getIngredientName());
				}
			}
		}
		return diff;
	}

	public void setIngredient(Ingredient ingredient) {
		this.ingredient = ingredient;
	}
	
	public Ingredient getIngredient() {
		return ingredient;
	}
	
	public String getIngredientName() {
		String ingredientName;
		if (isCustom()) {
			ingredientName = this.ingredientName;
		} else {
			// A count above one or any unit at all asks the ingredient for its plural form, so
			// only a unitless quantity of 1 or less keeps the singular.
			boolean plural = quantityMin > 1 || quantityMax > 1 || !unit.isEmpty();
			ingredientName = attribute + ingredient.getName(plural);
		}
		return ingredientName;
	}
	
	public String getUnitName() {
		// Joins unit, a space, the attribute and the singular name; ShoppingItem.combine compares
		// these strings to decide whether two lines share a unit.
		return isCustom() ? ingredientName : unit + " " + attribute + ingredient.getName(false);
	}
	
	public String getQuantity(){
		String quantity;
		// A range is shown only when the maximum exceeds the minimum, so a maximum of 0 means no
		// range; with no positive quantity the result is "" and no unit is added.
		if (getQuantityMax() > getQuantityMin()) {
			quantity = decimalToFraction(getQuantityMin()) + " - " + decimalToFraction(getQuantityMax());
		} else if (getQuantityMin() > 0) {
			quantity = decimalToFraction(getQuantityMin());
		} else {
			return "";
		}
		// Unlike getIngredientName, the unit form depends only on the quantities. Min 1.5 and max
		// 0 with units "cup"/"cups" give "1½ cups", while min 1 gives "1 cup". If no plural unit
		// is stored, the singular one is used.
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
	
	// Approximates the fractional part with the closest j/i (i up to 20) and prefers vulgar fraction glyphs
	private String decimalToFraction(float number) {
		// The cast truncates toward zero, so 2.75 splits into whole part 2 and remainder 0.75.
		int wholePart = (int) number;
		boolean achou = false;
		int denominador = 1;
		int numerador = 0;
		float resto = number - wholePart;
		// Remainders under 0.001 count as whole numbers, so 3.0004 prints "3".
		if (resto < 0.001) {
			return wholePart + "";
		} else {
			float minDifference = 1;
			// Denominators 1 to 20 are tried with numerators 1 to 19. An exact float match stops
			// the search; otherwise the closest candidate wins, and ties keep the one found first,
			// which has the smaller denominator.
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
			// The whole part is folded into an improper fraction and split out again below as a
			// prefix. For 1.5 the search gives 1/2, this makes 3/2, and the loop yields prefix 1
			// and 1/2, printed "1½".
			numerador += wholePart * denominador;
			// A denominator of 1 means the remainder rounded up to a whole. For 2.999 the search
			// picks 1/1, numerador becomes 3, and "3" is returned.
			if (denominador == 1) {
				return String.valueOf(numerador);
			} else {
				int prefix = 0;
				while (numerador > denominador) {
					numerador -= denominador;
					prefix++;
				}
				String stringAux = "";
				// Common fractions map to single Unicode glyphs; any other pair falls back to a
				// space and "n/d", so 2.3 gives "2 3/10".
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

	public String getId() {
		return id;
	}
	
	public float getQuantityMin() {
		return quantityMin;
	}
	
	public float getQuantityMax() {
		return quantityMax;
	}
	
	public float getQuantityMetric() {
		return quantityMetric;
	}
	
	public float getQuantityMetricMax() {
		return quantityMetricMax;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getAttribute() {
		return attribute;
	}
	
	public boolean hideDescriptionOnShoppingList(){
		// The description is hidden when the flag says so or when there is no text to show.
		return hideDescInSL || description == null || description.isEmpty();
	}
	
	public long getIngredientId() {
		return ingredientId;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public String getUnitPlural() {
		return unitPlural;
	}

	public long getUnitId() {
		return unitId;
	}

	public long getRecipeId() {
		return recipeId;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked){
		this.checked = checked;
	}
	
	// Serializes this object and encodes it as Base64
	public String turnString(Context context){
		String s;
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		// Returns null without serializing when a recipe item lacks its title or its Ingredient,
		// that is before setRecipe or setIngredient; custom items get a title from their
		// constructor.
		if (recipeTitle == null || (ingredient == null && !isCustom())) {
			s = null;
		} else {
			try {
				ObjectOutputStream objectOutput = new ObjectOutputStream(arrayOutputStream);
				// writeObject serializes the whole object graph, including the Ingredient, so
				// every object reached must be Serializable. Otherwise the
				// NotSerializableException, an IOException, is caught and null is returned.
				objectOutput.writeObject(this);
				byte[] data = arrayOutputStream.toByteArray();
				objectOutput.close();
				arrayOutputStream.close();

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Flag 0 is Base64.DEFAULT, so the text may contain line breaks; fromString
				// decodes with the same flag.
				Base64OutputStream b64 = new Base64OutputStream(out, 0);
				b64.write(data);
				b64.close();
				out.close();

				// Base64 output is plain ASCII, so building the String with the platform charset
				// keeps it intact.
				s = new String(out.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
				s = null;
			}
		}
		return s;
	}
	
	public static RecipeIngredient fromString(String string){
        try {
			byte[] bytes = string.getBytes();
			// An empty string yields null. Any failure, including a null argument, bad Base64 or a
			// stream that holds no RecipeIngredient, is caught in the same way and also yields
			// null.
			if (bytes.length == 0) {
				return null;
			}
			ByteArrayInputStream byteArray = new ByteArrayInputStream(bytes);
			Base64InputStream base64InputStream = new Base64InputStream(byteArray, 0);
			ObjectInputStream in = new ObjectInputStream(base64InputStream);
			return (RecipeIngredient) in.readObject();
		} catch (Exception e){
			return null;
		}
    }

	public String getRecipeTitle() {
		return recipeTitle;
	}

	public String getRecipeCover() {
		return recipeCover;
	}

	public String getAisleName() {
		// For recipe items the aisle comes from the Ingredient, which must have been set first.
		return isCustom() ? aisle : ingredient.getAisleName();
	}
	
}
