/*
 * Builds a read-only view of one story row from a database Cursor and answers cover image URLs by
 * size. The constructor reads the plain columns directly and parses two optional JSON cover
 * columns, each holding small, medium and large entries. After that, the getters only return the
 * stored fields.
 */
package cc.fuze.forksoverknives.database;

import android.database.Cursor;

import cc.fuze.forksoverknives.util.CoverSize;

import org.json.JSONException;
import org.json.JSONObject;

public class Story {
    private long id;

    private String author;

    private String title;

    private String coverData;
    private String small;
    private String medium;
    private String large;
    private String cover2Data;
    private String small2;
    private String medium2;
    private String large2;

    private String description;

    /**
     * Reads from the cursor's current row, so the caller must position the cursor first. Throws
     * JSONException when a cover column is present but is not a JSON object or lacks any of the
     * three keys.
     */
    public Story(Cursor cursor) throws JSONException {
        id = cursor.getLong(cursor.getColumnIndex("id"));
        author = cursor.getString(cursor.getColumnIndex("author"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        coverData = cursor.getString(cursor.getColumnIndex("cover_data"));
        cover2Data = cursor.getString(cursor.getColumnIndex("cover2_data"));
        description = cursor.getString(cursor.getColumnIndex("description"));

        // A null cover column leaves all three size fields null, so getCoverUrl then returns null
        // for every size.
        if (coverData != null) {
            JSONObject jsonObject = new JSONObject(coverData);
            small = jsonObject.getString("small");
            medium = jsonObject.getString("medium");
            large = jsonObject.getString("large");
        }

        if (cover2Data != null) {
            JSONObject jsonObject = new JSONObject(cover2Data);
            small2 = jsonObject.getString("small");
            medium2 = jsonObject.getString("medium");
            large2 = jsonObject.getString("large");
        }
    }

    /**
     * Maps the requested size onto the matching parsed field; for example, MEDIUM returns the
     * "medium" entry of cover_data.
     */
    public String getCoverUrl(CoverSize coverSize) {
        String coverUrl = null;
        switch (coverSize) {
            case SMALL:
                coverUrl = small;
                break;
            case MEDIUM:
                coverUrl = medium;
                break;
            case LARGE:
                coverUrl = large;
                break;
        }
        return coverUrl;
    }

    public String getCover2Url(CoverSize coverSize) {
        String coverUrl = null;
        switch (coverSize) {
            case SMALL:
                coverUrl = small2;
                break;
            case MEDIUM:
                coverUrl = medium2;
                break;
            case LARGE:
                coverUrl = large2;
                break;
        }
        return coverUrl;
    }

    public long getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
