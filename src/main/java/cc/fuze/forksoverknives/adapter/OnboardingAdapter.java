/*
 * Fills a four-page onboarding pager. Each page takes its title and message by index from string
 * arrays in the resources. Page 0 also shows the onboarding_page_1 section and keeps the image set
 * in the layout. The other pages set their image from getImageResource. Each page view is added to
 * the pager and returned as its own key.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;

public class OnboardingAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    String[] titles;
    String[] messages;
    int[] imgResources;

    public OnboardingAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titles = context.getResources().getStringArray(R.array.onboarding_titles);
        messages = context.getResources().getStringArray(R.array.onboarding_messages);
        imgResources = context.getResources().getIntArray(R.array.onboarding_images);
    }

    @Override
    public int getCount() {
        // The page count is fixed at 4, so onboarding_titles and onboarding_messages must each
        // hold at least four entries.
        return 4;
    }

    @Override public Object instantiateItem(ViewGroup parent, int position) {

        View view = inflater.inflate(R.layout.onboarding_page, parent, false);
        ImageView image = (ImageView)view.findViewById(R.id.onboarding_image);
        TextView title = (TextView)view.findViewById(R.id.onboarding_page_title);
        TextView message = (TextView)view.findViewById(R.id.onboarding_page_message);

        // The onboarding_page_1 section shows only on the first page and is removed from the
        // layout on every other page.
        view.findViewById(R.id.onboarding_page_1).setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        // The first page keeps whatever image the layout sets.
        if (position > 0)
            image.setImageResource(getImageResource(position));
        title.setText(titles[position]);
        message.setText(messages[position]);
        
        parent.addView(view);
        return view;
    }

    public int getImageResource(int position) {
        // Maps pages 1 to 3 to their drawables; any other position falls to the first device
        // image.
        switch (position){
            case 1:
                return R.drawable.ic_onboarding_device_2;
            case 2:
                return R.drawable.ic_onboarding_device_3;
            case 3:
                return R.drawable.ic_onboarding_device_4;
            default:
                return R.drawable.ic_onboarding_device_1;
        }
    }

    @Override public boolean isViewFromObject(View view, Object inobj) {
        return inobj == view;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View)obj);
    }
}
