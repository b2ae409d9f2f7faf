/*
 * Binds a list of stories to RecyclerView tiles that show a title and a medium cover image, and
 * opens the story's detail activity when a tile's pressable area is tapped. onBindViewHolder hands
 * each story to its holder, which keeps the story id for its own click handler.
 */
package cc.fuze.forksoverknives.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fuze.forksoverknives.R;
import cc.fuze.forksoverknives.StoryActivity;
import cc.fuze.forksoverknives.database.Story;
import cc.fuze.forksoverknives.util.CoverSize;
import cc.fuze.forksoverknives.util.Utils;

import java.util.ArrayList;

/**
 * Holds story information for the story list
 */

public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.StoryHolder> {
    Context context;
    /**
     * Used as given; the item count and positions follow this list.
     */
    ArrayList<Story> stories;
    LayoutInflater inflater;

    /**
     * Sets up stories
     * @param context activity context
     * @param stories stories to use
     */
    public StoryListAdapter(Context context, ArrayList<Story> stories) {
        this.context = context;
        this.stories = stories;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public StoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoryHolder(inflater.inflate(R.layout.success_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(StoryHolder holder, int position) {
        holder.bindStory(stories.get(position));
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    /**
     * Story tile holding data
     */

    public class StoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView cover;
        View pressable;
        /**
         * Id of the story last bound to this holder, so a recycled holder opens whichever story it
         * currently shows.
         */
        long id;

        /**
         * Looks up the views of this cell
         * @param itemView View inflated for this cell
         */
        public StoryHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.success_title);
            cover = (ImageView) itemView.findViewById(R.id.success_cover);
            pressable = (View) itemView.findViewById(R.id.success_pressable);
        }

        /**
         * Binds each story to respective tiles
         * @param story story to use
         */
        public void bindStory(Story story) {
            id = story.getId();
            title.setText(story.getTitle());
            Utils.loadImage(story.getCoverUrl(CoverSize.MEDIUM), cover);
            // The holder itself is the listener, so no new listener object is created per bind.
            pressable.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, StoryActivity.class);
            intent.putExtra("story_id", id);
            intent.putExtra("menu", 4);
            // context must be an Activity, because the transition is overridden through a cast
            // right after starting.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_left_entering, R.anim.shrink_and_fade_out);
        }
    }
}
