/*
 * Turns one category row from a database Cursor into an object, parsing the cover JSON into three
 * image URLs and resolving two bundled drawable resource ids from them. All reading happens in the
 * constructor, so the cursor must already sit on a row with the expected columns; the other
 * methods are plain accessors. The count and newCount values are never read from the row and stay
 * 0 until a caller sets them.
 */
package cc.fuze.forksoverknives.database;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;

import cc.fuze.forksoverknives.util.CoverSize;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private long id;
    private int quantityNew;
    private int order;
    private String name;
    private String description;
    private String coverData;
    private boolean featured;
    private String small, medium, large;
    /**
     * coverResId and thumbResId stay 0 when cover_data is null or when no drawable matches the
     * derived name, since getIdentifier returns 0 for an unknown resource.
     */
    private int coverResId, thumbResId, count, newCount;

    public Category(Context context, Cursor cursor) throws JSONException {
        id = cursor.getLong(cursor.getColumnIndex("id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        coverData = cursor.getString(cursor.getColumnIndex("cover_data"));
        description = cursor.getString(cursor.getColumnIndex("description"));
        // The featured column is stored as an integer, so any nonzero value counts as true.
        featured = cursor.getInt(cursor.getColumnIndex("featured")) != 0;
        quantityNew = cursor.getInt(cursor.getColumnIndex("quantity_new"));
        order = cursor.getInt(cursor.getColumnIndex("order"));
        if(coverData != null) {
            // The JSON must hold string keys small, medium and large; a missing key makes
            // getString throw JSONException out of the constructor.
            JSONObject cover = new JSONObject(coverData);
            small = cover.getString("small");
            medium = cover.getString("medium");
            large = cover.getString("large");
            // Masking screenLayout keeps only the screen size class, so large and xlarge screens
            // get the large image for the cover and every other size gets the medium one.
            final int size = context.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            String src = (size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration
                    .SCREENLAYOUT_SIZE_XLARGE) ? large : medium;
            // The drawable name is the file name between the last slash and the last dot with a
            // buffer_ prefix, so a URL ending in /img/pasta.jpg gives buffer_pasta; a value with
            // no dot after its last slash makes substring throw.
            src = "buffer_" + src.substring(src.lastIndexOf('/') + 1, src.lastIndexOf('.'));
            coverResId = context.getResources().getIdentifier(src, "drawable", context.getApplicationContext().getPackageName());
            // The thumbnail always comes from the small URL, whatever the screen size.
            src = small;
            src = "buffer_" + src.substring(src.lastIndexOf('/') + 1, src.lastIndexOf('.'));
            thumbResId = context.getResources().getIdentifier(src, "drawable", context.getApplicationContext().getPackageName());
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public int getQuantityNew() {
        return quantityNew;
    }

    public void setQuantityNew(int quantityNew) {
        this.quantityNew = quantityNew;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCoverResId() {
        return coverResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    /**
     * Returns the raw URL for the requested size, or null for every size when cover_data was null.
     */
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

    public String getCoverData() {
        return coverData;
    }

    public void setCoverData(String coverData) {
        this.coverData = coverData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }
}
