/*
 * Holds the title, icon and package name of one share target. compareTo orders options by title
 * without regard to case, so a list of them can be sorted for display.
 */
package cc.fuze.forksoverknives.util;

import android.graphics.drawable.Drawable;

/**
 * One app offered in the share sheet. Options sort by title, ignoring case.
 */
public class ShareOption implements Comparable<ShareOption> {
    private String title;
    private Drawable icon;
    private String packageName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int compareTo(ShareOption other) {
        // Both titles must be set before sorting, because CASE_INSENSITIVE_ORDER throws on null.
        return String.CASE_INSENSITIVE_ORDER.compare(title, other.title);
    }
}
