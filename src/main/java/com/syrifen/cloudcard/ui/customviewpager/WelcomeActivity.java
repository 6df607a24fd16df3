package com.syrifen.cloudcard.ui.customviewpager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.ui.CityListActivity;
import com.syrifen.cloudcard.ui.HomeActivity;
import com.syrifen.cloudcard.ui.R;

/**
 * The first-run guide: three pages with a moving dot and a skip button. Its end goes where the
 * launch ad's countdown goes: the city list while no city is set, else home.
 */
public class WelcomeActivity extends Activity {
    private static final int[] PAGES = {R.layout.we_indicator1, R.layout.we_indicator2, R.layout.we_indicator3};
    private ViewPager viewPager;
    private ImageView lightDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.in_viewpager);
        lightDot = (ImageView) findViewById(R.id.iv_light_dots);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getLayoutInflater().inflate(PAGES[position], container, false);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                float spacing = getResources().getDimension(R.dimen.welcome_dot_spacing);
                lightDot.setTranslationX((position + offset) * spacing);
            }
        });
        findViewById(R.id.bt_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
    }

    private void finishGuide() {
        Intent intent;
        if (TextUtils.isEmpty(API.getRestApi().getCityCode())) {
            intent = new Intent(this, CityListActivity.class);
            intent.putExtra("FINISH_GO_HOME", true);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
