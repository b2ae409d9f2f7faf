/*
 * Fills a spinner with text choices and, until setSelected(true) is called, shows the closed
 * spinner as an empty field with a hint instead of the current choice.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<CharSequence> {
    private boolean selected;
    private String hint;

    public SpinnerAdapter(Context context, ArrayList<String> choices, int textStyle, String hint) {
        // textStyle is the layout resource ArrayAdapter uses for each item view, and the choices
        // are added after the empty adapter is built.
        super(context, textStyle);
        addAll(choices);
        this.hint = hint;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        // Only getView is overridden, so the drop-down list still shows every choice while the
        // closed view shows the hint.
        if(!selected) {
            v.setText("");
            v.setHint(hint);
        }
        return v;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
