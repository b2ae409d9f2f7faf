/*
 * Builds a chef profile from one database row: it reads the name and biography, turns missing
 * social links into empty strings, and parses two JSON columns into cover and background image
 * URLs. When no background data is present, the background URLs fall back to the cover URLs, both
 * in the constructor and again per size in getBackgroundUrl. The biography is returned wrapped in
 * a styled HTML page, and count is only ever set by a caller.
 */
package cc.fuze.forksoverknives.database;

import android.database.Cursor;

import cc.fuze.forksoverknives.util.CoverSize;

import org.json.JSONException;
import org.json.JSONObject;

public class Chef {
    private long id;
    private String name;
    private String coverData, backgroundData, info;
    private String twitter, facebook, instagram, googlePlus, website;
    private String small, medium, large;
    private String bgSmall, bgMedium, bgLarge;
    private int count;

    public Chef(Cursor cursor) throws JSONException {
        id = cursor.getLong(cursor.getColumnIndex("id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        coverData = cursor.getString(cursor.getColumnIndex("cover_data"));
        backgroundData = cursor.getString(cursor.getColumnIndex("hero_image_data"));
        info = cursor.getString(cursor.getColumnIndex("info"));
        twitter = cursor.getString(cursor.getColumnIndex("twitter"));
        // Missing social links become empty strings so callers can test length instead of null;
        // only Twitter is rewritten, turning a handle such as @chef into a full twitter.com
        // profile address by dropping the leading @.
        if(twitter == null) twitter = "";
        else if(twitter.startsWith("@")) twitter = "https://twitter.com/" + twitter.substring(1);
        facebook = cursor.getString(cursor.getColumnIndex("facebook"));
        if(facebook == null) facebook = "";
        instagram = cursor.getString(cursor.getColumnIndex("instagram"));
        if(instagram == null) instagram = "";
        googlePlus = cursor.getString(cursor.getColumnIndex("googleplus"));
        if(googlePlus == null) googlePlus = "";
        website = cursor.getString(cursor.getColumnIndex("site_url"));
        if(website == null) website = "";
        if(coverData != null) {
            JSONObject cover = new JSONObject(coverData);
            small = cover.getString("small");
            medium = cover.getString("medium");
            large = cover.getString("large");
        }
        // hero_image_data uses its own key names, hero_image_small, hero_image_medium and
        // hero_image_large, unlike the plain small, medium and large keys of cover_data.
        if(backgroundData != null) {
            JSONObject background = new JSONObject(backgroundData);
            bgSmall = background.getString("hero_image_small");
            bgMedium = background.getString("hero_image_medium");
            bgLarge = background.getString("hero_image_large");
        } else {
            bgSmall = small;
            bgMedium = medium;
            bgLarge = large;
        }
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
     * Each size falls back to the cover URL of the same size when its background value is null;
     * with neither JSON column present the result is null.
     */
    public String getBackgroundUrl(CoverSize coverSize) {
        switch(coverSize) {
            case SMALL:
                return bgSmall == null ? small : bgSmall;
            case LARGE:
                return bgLarge == null ? large : bgLarge;
            case MEDIUM:
                return bgMedium == null ? medium : bgMedium;
            default:
                return null;
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The stored info fragment is embedded in a minimal HTML page whose style loads the OpenSans
     * font from the app's assets and sets a line height of 1.4; a null info becomes the text null
     * in the body.
     */
    public String getInfo() {
        return "<html><head><style type=\"text/css\">@font-face {font-family: 'OpenSans'; src: " +
                "url('file:///android_asset/OpenSans-Regular.ttf');} body {font-family: " +
                "'OpenSans';line-height: 1.4;} </style></head><body>" + info + "</body></html>";
    }

    public String getTwitter() {
        return twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getGooglePlus() {
        return googlePlus;
    }

    public String getWebsite() {
        return website;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
