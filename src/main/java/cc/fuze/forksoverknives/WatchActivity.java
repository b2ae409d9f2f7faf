/*
 * Shows a cover screen whose buttons hand fixed web addresses to other apps through a view intent.
 * It gives the base class the triangle height as its header height.
 */
package cc.fuze.forksoverknives;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class WatchActivity extends TransparentActionBarActivity {

    private ImageView cover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_fok_activity);

        cover = (ImageView) findViewById(R.id.watch_fok_cover);
        setTitle(R.string.watch_title);
    }

    @Override
    public ImageView getCover() {
        return cover;
    }

    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.triangle_height);
    }

    public void watchButtonPressed(View v) {
        String url;
        // Each button maps to one address; an unknown id returns without starting anything.
        switch (v.getId()) {
            case R.id.watch_fok_trailer:
                url = "http://www.youtube.com/watch?v=O7ijukNzlUg";
                break;
            case R.id.watch_fok_gplay:
                url = "https://play.google.com/store/movies/details/Forks_Over_Knives?id=n1LUj3kxB9M&hl=en";
                break;
            case R.id.watch_fok_amazon:
                url = "http://amzn.to/1AoJhsg";
                break;
            default:
                return;
        }
        // ACTION_VIEW lets the system pick an app that can open the address.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
