/*
 * Maps one recipe row from a Cursor onto a serializable, comparable object and offers display
 * helpers built from its fields. Identity rests on the id alone, since equals, hashCode and
 * compareTo all use it. Steps, ingredients and the chef name are not stored but fetched on each
 * call through the RecipeDatabase singleton, so those methods need a Context. The description is
 * stored as HTML and returned either wrapped in a styled page, trimmed of trailing credit
 * paragraphs, or reduced to plain text.
 */
package cc.fuze.forksoverknives.database;

import android.content.Context;
import android.database.Cursor;

import cc.fuze.forksoverknives.util.CoverSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class Recipe implements Serializable, Comparable<Recipe> {
    private long id, categoryId, chefId;
    private int makesOrServes, imagePosition, prepTime, cookTime;
    private float quantityMin, quantityMax;
    private String title, cover, coverData, finalWord, createdDate;
    private String small, medium, large;
    private String description, chefNotes, picCredit, allergyTag, sharingCopy;
    private boolean active, quickMeal, glutenBased, nutBased, _new, featured;

    /**
     * Only the title is set; id stays 0, so this object equals any other Recipe whose id is 0, and
     * finalWord stays null.
     */
    public Recipe(String title) {
        this.title = title;
    }

    public Recipe(Cursor cursor) throws JSONException {
        id = cursor.getLong(cursor.getColumnIndex("id"));
        categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
        chefId = cursor.getLong(cursor.getColumnIndex("chef_id"));
        active = cursor.getInt(cursor.getColumnIndex("is_active")) != 0;
        quickMeal = cursor.getInt(cursor.getColumnIndex("quick_meal")) != 0;
        glutenBased = cursor.getInt(cursor.getColumnIndex("gluten_based")) != 0;
        nutBased = cursor.getInt(cursor.getColumnIndex("nut_based")) != 0;
        _new = cursor.getInt(cursor.getColumnIndex("new")) != 0;
        featured = cursor.getInt(cursor.getColumnIndex("featured")) != 0;
        makesOrServes = cursor.getInt(cursor.getColumnIndex("makes_or_serves"));
        imagePosition = cursor.getInt(cursor.getColumnIndex("image_position"));
        prepTime = cursor.getInt(cursor.getColumnIndex("prep_time"));
        cookTime = cursor.getInt(cursor.getColumnIndex("cook_time"));
        quantityMin = cursor.getFloat(cursor.getColumnIndex("quantity_min"));
        quantityMax = cursor.getFloat(cursor.getColumnIndex("quantity_max"));
        // trim needs a non-null title, so a row with a null title makes the constructor throw.
        title = cursor.getString(cursor.getColumnIndex("title")).trim();
        cover = cursor.getString(cursor.getColumnIndex("cover"));
        coverData = cursor.getString(cursor.getColumnIndex("cover_data"));
        finalWord = cursor.getString(cursor.getColumnIndex("final_word"));
        createdDate = cursor.getString(cursor.getColumnIndex("date_created"));
        description = cursor.getString(cursor.getColumnIndex("description"));
        chefNotes = cursor.getString(cursor.getColumnIndex("chef_notes"));
        picCredit = cursor.getString(cursor.getColumnIndex("pic_credit"));
        allergyTag = cursor.getString(cursor.getColumnIndex("allergy_tag"));
        sharingCopy = cursor.getString(cursor.getColumnIndex("sharing_copy"));
        // getQuantity calls finalWord.length(), so a null column value is turned into an empty
        // string here.
        if(finalWord == null) finalWord = "";
        if(coverData != null) {
            JSONObject cover = new JSONObject(coverData);
            small = cover.getString("small");
            medium = cover.getString("medium");
            large = cover.getString("large");
        }
    }

    @Override
    public int hashCode() {
        // Casting the id keeps hashCode consistent with equals, which also compares ids only.
        return (int) id;
    }

    @Override
    public int compareTo(Recipe another) {
        // Orders recipes by ascending id using the difference of the two ids cast to int.
        return (int) (id - another.id);
    }

    public String getCoverUrl(CoverSize coverSize) {
        switch(coverSize) {
            case SMALL:
                return small;
            case LARGE:
                return large;
            case MEDIUM:
                return medium;
            default:
                return null;
        }
    }

    /**
     * A makesOrServes of 1 selects Serves and any other value Makes; both quantities are truncated
     * to whole numbers, and the maximum is shown only when positive. For example 1, 4.0, 6.0 and
     * an empty final word give Serves 4 - 6, while 2, 12.0, 0 and cookies give Makes 12 cookies.
     */
    public String getQuantity() {
        String quantity = makesOrServes == 1 ? "Serves " : "Makes ";
        quantity += (int) quantityMin;
        if(quantityMax > 0) quantity += " - " + (int) quantityMax;
        if(finalWord.length() > 0) quantity += " " + finalWord;
        return quantity;
    }

    public ArrayList<Step> getSteps(Context context) {
        // The list returned by the database is sorted in place with Step's own ordering before it
        // is handed back.
        ArrayList<Step> steps = RecipeDatabase.getInstance(context).getSteps(getId());
        Collections.sort(steps);
        return steps;
    }

    // collects the ingredients of all steps, in step order
    public ArrayList<StepIngredient> getIngredients(Context context) {
        ArrayList<StepIngredient> ingredients = new ArrayList<>();
        for(Step s : getSteps(context)) {
            ingredients.addAll(s.getIngredients());
        }
        return ingredients;
    }

    @Override
    public boolean equals(Object object) {
        // Two recipes are equal whenever their ids match, whatever their other fields hold.
        return (object instanceof Recipe) && (((Recipe) object).getId() == this.getId());
    }

    public String getChef(Context context) {
        // Looks the name up by chefId on every call; nothing is cached in this object.
        return RecipeDatabase.getInstance(context).getChefName(chefId);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public long getChefId() {
        return chefId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isQuickMeal() {
        return quickMeal;
    }

    public boolean isGlutenBased() {
        return glutenBased;
    }

    public boolean isNutBased() {
        return nutBased;
    }

    public boolean is_new() {
        return _new;
    }

    public void set_new(boolean _new) {
        this._new = _new;
    }

    public boolean isFeatured() {
        return featured;
    }

    public int getMakesOrServes() {
        return makesOrServes;
    }

    public int getImagePosition() {
        return imagePosition;
    }

    public int getPrepTime() {
        return prepTime;
    }

    public int getCookTime() {
        return cookTime;
    }

    public float getQuantityMin() {
        return quantityMin;
    }

    public float getQuantityMax() {
        return quantityMax;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getCoverData() {
        return coverData;
    }

    public String getFinalWord() {
        return finalWord;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDescription() {
        // The stored HTML description is embedded in a page that loads the OpenSans font from the
        // app's assets; a null description becomes the text null.
        return "<html><head><style type=\"text/css\">@font-face {font-family: 'OpenSans'; src: " +
                "url('file:///android_asset/OpenSans-Regular.ttf');} body {font-family: " +
                "'OpenSans';line-height: 1.4;} </style></head><body>" + description + "</body></html>";
    }

    public String getChefNotes() {
        return chefNotes;
    }

    public String getPicCredit() {
        return picCredit;
    }

    public String getAllergyTag() {
        return allergyTag;
    }

    public String getSharingCopy() {
        return sharingCopy;
    }

    public String getJustDescription() {
        // Each pattern removes from its first match to the end of that line, since a dot does not
        // match line breaks by default; this drops paragraphs that begin with a light gray span or
        // with From followed by a link.
        return description.replaceAll("<p><span style=\"color:#D3D3D3;\">.*", "").
                replaceAll("<p>From <a href=.*", "");
    }

    public String getTextDescription() {
        // Paragraph boundaries, a closing paragraph tag followed by any non-tag text such as a
        // newline and then an opening paragraph tag, become a blank line before all remaining tags
        // are removed; a paragraph A followed by a paragraph B thus becomes A, a blank line, then
        // B.
        return getJustDescription().replaceAll("</p>[^<]*<p>", "\n\n").
                replaceAll("<[^>]+>", "");
    }
}
