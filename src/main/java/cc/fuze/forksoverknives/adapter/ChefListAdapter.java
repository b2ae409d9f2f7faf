/*
 * Shows a caller-supplied list of chefs in a RecyclerView, one contributors_cell per chef with
 * name, recipe count and a cover image. The constructor reads the grey row colour and builds the
 * image options once. Every bind reuses those options and alternates white and grey backgrounds by
 * position.
 */
package cc.fuze.forksoverknives.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.database.Chef;
import cc.fuze.forksoverknives.util.CircleBitmapDisplayer;
import cc.fuze.forksoverknives.util.CoverSize;
import cc.fuze.forksoverknives.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ChefListAdapter extends RecyclerView.Adapter<ChefListAdapter.ChefHolder> {

    /**
     * Static, so it is shared by all instances and overwritten by each constructor call.
     */
    private static int GREY;
    Context context;
    ArrayList<Chef> chefs;
    LayoutInflater inflater;
    DisplayImageOptions options;

    public ChefListAdapter(Context context, ArrayList<Chef> chefs) {
        this.context = context;
        this.chefs = chefs;
        GREY = context.getResources().getColor(R.color.grey_cell_bg);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The images are cached in memory and on disk, and EXIF data is honoured.
        // CircleBitmapDisplayer draws them with a light grey colour (222, 222, 222) and a size
        // from Utils.getPixels(context, 1).
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Color.rgb(222, 222, 222), Utils.getPixels(context, 1)))
                .build();
    }

    @Override
    public ChefHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ChefHolder(inflater.inflate(R.layout.contributors_cell, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ChefHolder chefHolder, int i) {
        // Odd positions get white and even positions grey: position 0 is grey, 1 white, 2 grey.
        chefHolder.bindChef(chefs.get(i), i % 2 == 1);
    }

    @Override
    public int getItemCount() {
        return chefs.size();
    }

    public class ChefHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        TextView counter;
        ImageView cover;
        View pressable;
        View parent;

        public ChefHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);

            this.title = (TextView) itemView.findViewById(R.id.contributor_title);
            this.counter = (TextView) itemView.findViewById(R.id.contributor_counter);
            this.cover = (ImageView) itemView.findViewById(R.id.contributor_cover);
            this.pressable = itemView.findViewById(R.id.contributor_pressable);
            // The background colour goes on the title's parent view, not on the whole cell.
            this.parent = (View) title.getParent();

        }

        public void bindChef(Chef chef, boolean white) {
            // The chef id is stored as the tag of the pressable view.
            pressable.setTag(chef.getId());

            title.setText(chef.getName());
            // Pluralises the count: 1 gives "1 recipe", while 0 and 3 give "0 recipes" and "3
            // recipes".
            counter.setText(String.format("%d recipe%s", chef.getCount(), chef.getCount() != 1 ? "s" : ""));

            Utils.loadImage(chef.getCoverUrl(CoverSize.MEDIUM), cover, options);

            parent.setBackgroundColor(white ? Color.WHITE : GREY);
        }
    }
}
