/*
 * Loads the story whose id arrives in the story_id extra (0 if absent) from RecipeDatabase. It
 * fills in the title, the author line, the HTML description and the medium cover image.
 */
package cc.fuze.forksoverknives;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import cc.fuze.forksoverknives.database.RecipeDatabase;
import cc.fuze.forksoverknives.database.Story;
import cc.fuze.forksoverknives.util.CoverSize;
import cc.fuze.forksoverknives.util.Utils;

public class StoryActivity extends TransparentActionBarActivity {

    private Story story;
    private ImageView cover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_activity);

        long id = getIntent().getLongExtra("story_id", 0);
        story = RecipeDatabase.getInstance(this).getStory(id);

        TextView title = (TextView) findViewById(R.id.story_title);
        TextView author = (TextView) findViewById(R.id.story_author);
        TextView desc = (TextView) findViewById(R.id.story_description);
        cover = (ImageView) findViewById(R.id.story_cover);

        title.setText(story.getTitle());
        author.setText("BY " + story.getAuthor());
        desc.setText(Html.fromHtml(story.getDescription()));
        Utils.loadImage(story.getCoverUrl(CoverSize.MEDIUM), cover);

        // Called after setContentView because the base setTitle uses the toolbar found there.
        setTitle("Story");
    }

    @Override
    public int getHeaderHeight() {
        // Cover height minus bar height, so the bar becomes opaque once the scroll offset brings
        // the cover's bottom edge up to the bar's lower edge.
        return getResources().getDimensionPixelSize(R.dimen.cover_height) -
                getResources().getDimensionPixelSize(R.dimen.actionbar_height);
    }

    @Override
    public ImageView getCover() {
        return cover;
    }
}
