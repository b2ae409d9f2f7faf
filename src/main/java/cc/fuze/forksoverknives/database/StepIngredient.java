/*
 * Parses one ingredient line of a step into quantity, name and comment, and renders it as coloured
 * HTML.
 */
package cc.fuze.forksoverknives.database;

public class StepIngredient {
	
	private String quantity, name, comment;

	// Parses "quantity | name > comment"
	public StepIngredient(String text) {
		name = text;
		int ind = name.indexOf('|');
		if (ind > 0) {
			// For "1 cup | oats > rolled" this gives quantity "1 cup", name "oats" and comment
			// "rolled". The character just before each separator is dropped, and a separator at
			// position 0 is ignored.
			quantity = name.substring(0, ind - 1).trim();
			name = name.substring(ind + 1).trim();
		} else {
			quantity = "";
		}
		ind = name.indexOf('>');
		if (ind > 0) {
			comment = name.substring(ind + 1).trim();
			name = name.substring(0, ind - 1).trim();
		} else {
			comment = "";
		}
		name = name.replace('\u2028', '\0');
	}

	public String getQuantity() {
		return quantity;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}
	
	@Override
	public String toString(){
		// The comment is left out of this HTML.
		return "<font color='#000000'>" + quantity + "</font> <font color='#ff0000'>" + name + "</font>";
	}
	
}
