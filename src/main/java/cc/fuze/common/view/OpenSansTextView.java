/*
 * Renders text in one of nine bundled asset fonts, held in a static array that every instance
 * shares. Each constructor calls apply, which fills the array on the first call made outside the
 * layout editor. When XML attributes are given, apply also picks a face by the textStyle
 * attribute; setFont picks one by index later. The alpha overrides fade the text, hint and link
 * colours and the background rather than the whole view.
 */
package cc.fuze.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;

public class OpenSansTextView extends TextView {

    /**
     * Stays null until the first apply outside edit mode. Indexes 0 to 8 follow the assignment
     * order below, so the textStyle value and setFont's index must stay in that range or the
     * lookup throws.
     */
    private static Typeface[] font = null;

    /**
     * Loads the faces but sets none, so this view keeps the default typeface unless setFont is
     * called.
     */
    public OpenSansTextView(Context context) {
        super(context, null);
        apply(context, null);
    }

    public void apply(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            if (font == null) {
                font = new Typeface[9];
                font[0] = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
                font[1] = Typeface.createFromAsset(context.getAssets(), "OpenSans-Bold.ttf");
                font[2] = Typeface.createFromAsset(context.getAssets(), "OpenSans-Italic.ttf");
                font[3] = Typeface.createFromAsset(context.getAssets(), "OpenSans-BoldItalic.ttf");
                font[4] = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");
                font[5] = Typeface.createFromAsset(context.getAssets(), "OpenSans-Semibold.ttf");
                font[6] = Typeface.createFromAsset(context.getAssets(), "OpenSans-LightItalic.ttf");
                font[7] = Typeface.createFromAsset(context.getAssets(), "OpenSans-SemiboldItalic.ttf");
                font[8] = Typeface.createFromAsset(context.getAssets(), "Handlee-Regular.ttf");
            }
            if (attrs != null) {
                int[] attrsArray = new int[] {
                        R.attr.textStyle
                };
                TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
                // A missing textStyle yields 0, the regular face.
                int style = ta.getInt(0, 0);
                ta.recycle();
                setTypeface(font[style]);
            }
        }
    }

    public void setFont(int ind) {
        setTypeface(font[ind]);
    }

    public OpenSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        apply(context, attrs);
    }

    /**
     * This is an overload, not an override: it scales 0.0–1.0 to 0–255 by truncation, so 0.5
     * becomes 127.
     */
    public boolean onSetAlpha(float alpha) {
        return onSetAlpha((int) (255 * alpha));
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        setTextColor(getTextColors().withAlpha(alpha));
        setHintTextColor(getHintTextColors().withAlpha(alpha));
        setLinkTextColor(getLinkTextColors().withAlpha(alpha));
        if (getBackground() != null) getBackground().setAlpha(alpha);
        // Returning true tells the View framework that the view has applied the alpha itself.
        return true;
    }

}
