/*
 * Shows a splash view, then after 500 ms either goes straight to HomeActivity when onboarding is
 * already marked complete, or builds the onboarding pager with its row of dots and fades the
 * splash away. Page scrolls set the opacity of four stacked backgrounds and of the previous, next
 * and done controls. Page selection moves the highlighted dot, tracked in old. Finishing through a
 * button marks onboarding complete, so later launches skip it.
 */
package cc.fuze.forksoverknives;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.fuze.forksoverknives.adapter.OnboardingAdapter;
import cc.fuze.forksoverknives.util.DataManager;
import cc.fuze.forksoverknives.util.Preferences;
import cc.fuze.forksoverknives.util.Utils;

public class SplashScreenActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private OnboardingAdapter onboardingAdapter;
    private LinearLayout dots;
    private ImageView[] backgrounds;
    private View prev, next, done;
    /**
     * Index of the dot now selected, so onPageSelected knows which one to clear.
     */
    private int old = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MenuActivity.setQuitApp(false);
        getDataManager().init(getApplicationContext());

        // Runs on every resume, so the check and the onboarding setup repeat each time the screen
        // comes back.
        checkOnBoarding();
    }

    @Override
    public void onBackPressed() {
        // On the first page, back leaves the screen; on any later page it moves one page back
        // instead.
        if (viewPager.getCurrentItem() == 0)
            super.onBackPressed();
        else
            leftPressed(null);
    }

    public DataManager getDataManager() {
        return DataManager.getInstance(this);
    }

    public void checkOnBoarding() {
        viewPager = (ViewPager) findViewById(R.id.onboarding_pager);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Preferences.isOnboardingComplete(getApplicationContext())) {
                    // A null view tells donePressed that this is the automatic skip rather than a
                    // button press.
                    donePressed(null);
                } else {
                    initOnboarding();
                    View v = findViewById(R.id.splash_screen);
                    v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_animation));
                    v.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    public void initOnboarding() {
        backgrounds = new ImageView[]{
                (ImageView) findViewById(R.id.onboarding_background_1),
                (ImageView) findViewById(R.id.onboarding_background_2),
                (ImageView) findViewById(R.id.onboarding_background_3),
                (ImageView) findViewById(R.id.onboarding_background_4)
        };
        prev = findViewById(R.id.onboarding_left_arrow);
        next = findViewById(R.id.onboarding_right_arrow);
        done = findViewById(R.id.onboarding_done);

        onboardingAdapter = new OnboardingAdapter(this);
        viewPager.setAdapter(onboardingAdapter);

        dots = (LinearLayout) findViewById(R.id.onboarding_dots);
        // Cleared first, so a repeated setup on a later resume does not stack extra dots.
        dots.removeAllViews();
        for (int i = 0; i < onboardingAdapter.getCount(); i++) {
            ImageView imageView = new ImageView(getApplicationContext());
            // Each dot is 9 dp square with side margins of dotSize / 2 each (integer division), 9 dp
            // above and 19 dp below.
            int dotSize = Utils.getPixels(getApplicationContext(), 9);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            int bottomMargin = Utils.getPixels(getApplicationContext(), 19);
            params.setMargins(dotSize / 2, dotSize, dotSize / 2, bottomMargin);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(R.drawable.landscape_dot);
            dots.addView(imageView);
        }
        // The first dot starts highlighted and old is reset to match the first page.
        dots.getChildAt(0).setSelected(true);
        old = 0;
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Backgrounds before the current page are hidden, later ones are fully opaque, and the
        // current one fades with the offset: at position 1 with offset 0.25, backgrounds[1] gets
        // alpha 0.75.
        for (int i = 0; i < backgrounds.length; i++) {
            if (i < position)
                backgrounds[i].setAlpha(0.0f);
            else if (i > position)
                backgrounds[i].setAlpha(1.0f);
            else
                backgrounds[position].setAlpha(1 - positionOffset);
        }

        // On the first page, prev follows the offset: it is invisible at rest and reaches full
        // opacity as page 1 arrives.
        if (position == 0) {
            prev.setAlpha(positionOffset);
            next.setAlpha(1.0f);
            done.setAlpha(0.0f);
        } else if (position == backgrounds.length - 2) {
            float alpha = (1 - 2 * positionOffset);
            next.setAlpha(Math.max(0.0f, alpha));
            alpha = 2 * (positionOffset - 0.5f);
            if (positionOffset <= 0.5f) {
                done.setAlpha(0.0f);
            } else {
                done.setAlpha(Math.max(0.0f, Math.min(1.0f, alpha)));
            }
            prev.setAlpha(1.0f);
        } else if (position == backgrounds.length - 1) {
            prev.setAlpha(1.0f);
            next.setAlpha(0.0f);
            done.setAlpha(1.0f);
        } else {
            prev.setAlpha(1.0f);
            next.setAlpha(1.0f);
            done.setAlpha(0.0f);
        }
    }

    @Override
    public void onPageSelected(int position) {
        dots.getChildAt(old).setSelected(false);
        dots.getChildAt(position).setSelected(true);
        old = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void leftPressed(View view) {
        if (viewPager.getCurrentItem() > 0)
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    public void rightPressed(View view) {
        // On the last page, the right arrow finishes onboarding instead of paging.
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        } else {
            donePressed(view);
        }
    }

    public void donePressed(View view) {
        startActivity(new Intent(this, HomeActivity.class));
        // Only calls with a view mark onboarding complete; the null call from the delayed check
        // sets the splash fade transition instead.
        if (view != null)
            Preferences.markOnboardingComplete(this);
        else
            overridePendingTransition(R.anim.abc_fade_in, R.anim.splash_animation);
    }
}
