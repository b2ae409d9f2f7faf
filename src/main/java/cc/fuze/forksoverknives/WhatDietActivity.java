/*
 * Shows a bundled HTML page in a WebView under a cover image and fades the page in when loading
 * ends. Any link the page follows is sent to another app. The header height is the triangle
 * height.
 */
package cc.fuze.forksoverknives;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class WhatDietActivity extends TransparentActionBarActivity {

    private ImageView cover;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.what_diet_activity);

        cover = (ImageView) findViewById(R.id.what_diet_cover);
        final WebView content = (WebView) findViewById(R.id.what_diet_content);
        content.loadUrl("file:///android_asset/about.html");
        content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A 400 ms fade from transparent to opaque runs as the view is made visible.
                Animation anim1 = new AlphaAnimation(0.0f, 1.0f);
                anim1.setDuration(400);
                content.setAnimation(anim1);
                content.animate();
                content.setVisibility(View.VISIBLE);
            }
        });

        setTitle("The Diet");
    }

    @Override
    public ImageView getCover() {
        return cover;
    }

    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.triangle_height);
    }
}
