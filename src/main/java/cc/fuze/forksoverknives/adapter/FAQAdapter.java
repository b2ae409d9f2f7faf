/*
 * Drives an expandable list of FAQ entries read from RecipeDatabase, each entry a question/answer
 * pair. The question is the group and the answer is its only child. Colours are precomputed per
 * group in the constructor, so a question row and its answer share one background, alternating
 * grey and white. Views are inflated afresh on every call, and convertView is not reused.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.RecipeDatabase;

import java.util.ArrayList;

public class FAQAdapter extends BaseExpandableListAdapter {

    private final Typeface answerTypeface;
    ArrayList<Pair<String, String>> faqs;
    ArrayList<Integer> colors;

    Context context;

    public FAQAdapter(Context context) {
        this.context = context;
        // The typeface is loaded from assets once here and applied to every answer view.
        this.answerTypeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

        faqs = RecipeDatabase.getInstance(context).getFAQs();

        // This list parallels faqs: index 0 is grey, 1 white, 2 grey. It is filled only in the
        // constructor, so it matches the FAQ list loaded at the same time.
        colors = new ArrayList<Integer>();
        for (int i = 0; i < faqs.size(); i++) {
            if (i % 2 == 0)
                colors.add(context.getResources().getColor(R.color.grey_cell_bg));
            else
                colors.add(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getGroupCount() {
        return faqs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each question has exactly one child, its answer.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return faqs.get(groupPosition).first;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return faqs.get(groupPosition).second;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Multiplying by 100 leaves room for child offsets: group 3 gets id 300, and its single
        // child also gets 300 + 0. The ids depend only on position, which is what hasStableIds
        // reports.
        return groupPosition * 100;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getGroupId(groupPosition) + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_question_cell,
        parent, false);

        TextView question = (TextView) layout.findViewById(R.id.question);
        question.setText(faqs.get(groupPosition).first);

        layout.setBackgroundColor(colors.get(groupPosition));

        return layout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_answer_cell,
                parent, false);

        TextView answer = (TextView) layout.findViewById(R.id.answer);
        answer.setTypeface(answerTypeface);

        // Every span opening tag, whatever its attributes, becomes <small> and every </span>
        // becomes </small> before Html.fromHtml. For example, <span class="x">a</span> renders as
        // smaller text "a".
        answer.setText(Html.fromHtml(faqs.get(groupPosition).second.replaceAll("<span[^>]*>", "<small>").replaceAll("</span>", "</small>")));

        layout.setBackgroundColor(colors.get(groupPosition));

        return layout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are display-only, so child rows cannot be selected.
        return false;
    }
}
