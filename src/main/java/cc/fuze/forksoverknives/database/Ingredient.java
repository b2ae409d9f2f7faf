/*
 * Holds one ingredient row read from a Cursor, with its aisle name filled in by a separate call,
 * and can be serialized.
 */
package cc.fuze.forksoverknives.database;

import android.database.Cursor;

import java.io.Serializable;

public class Ingredient implements Serializable {
    protected long id;
    protected long aisleId;
    protected String aisleName;
    protected int order;
    protected String name;
    protected String namePlural;
    protected boolean addable;
    protected boolean searchable;

    public Ingredient() {
    }

    /**
     * The integer columns addable and searchable count as true when nonzero.
     */
    public Ingredient(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("id"));
        aisleId = cursor.getLong(cursor.getColumnIndex("aisle_id"));
        order = cursor.getInt(cursor.getColumnIndex("order"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        namePlural = cursor.getString(cursor.getColumnIndex("name_plural"));
        addable = cursor.getInt(cursor.getColumnIndex("addable")) != 0;
        searchable = cursor.getInt(cursor.getColumnIndex("searchable")) != 0;
    }

    /**
     * Takes a cursor positioned on the aisle's own row and copies only its name column; until this
     * is called getAisleName returns null.
     */
    public void setAisle(Cursor cursor) {
        aisleName = cursor.getString(cursor.getColumnIndex("name"));
    }

    public long getId() {
        return id;
    }

    /**
     * Chooses between the singular and plural column values; either may be null if the row held no
     * value.
     */
    public String getName(boolean plural) {
        return plural ? namePlural : name;
    }

    public String getAisleName() {
        return aisleName;
    }

    public int getOrder() {
        return order;
    }

    public boolean isAddable() {
        return addable;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public long getAisleId() {
        return aisleId;
    }
}
