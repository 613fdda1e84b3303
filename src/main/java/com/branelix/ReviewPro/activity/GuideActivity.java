/*
 * Shows a three-page intro in a ViewPager and then leads into MainActivity. PICTURES and TEXTS are
 * parallel arrays indexed by page, and their length sets both the page count and which page is
 * last. The start button appears only on that last page and replaces this screen with the main
 * one.
 */
package com.branelix.ReviewPro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.StatusBarUtil;

/**
 * 引导页: 第一次登录后显示 (LoginActivity.startGuide). 三页介绍, 最后一页的按钮进入主界面.
 */
public class GuideActivity extends BaseActivity {

    private static final int[] PICTURES = {R.drawable.xiangmu_lan, R.drawable.mianshi_lan, R.drawable.xiaoxi_lan};
    /**
     * Must hold as many entries as PICTURES, because instantiateItem reads both arrays at the same
     * position.
     */
    private static final int[] TEXTS = {R.string.guide_position, R.string.guide_interview, R.string.guide_message};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        final Button startButton = (Button) findViewById(R.id.btn_guide_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // finish() removes the intro from the back stack, so Back from the main screen
                // does not return here.
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
        viewPager.setAdapter(new GuidePagerAdapter());
        // 只有最后一页显示"开始使用"
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages only position 2 shows the button. onPageSelected is not called
                // for the opening page, so the button's first state comes from the layout.
                startButton.setVisibility(position == PICTURES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 每页是居中的一张图和一段文字
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PICTURES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(GuideActivity.this);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            // setPadding takes pixels, so these margins are not scaled for screen density;
            // setTextSize below uses sp.
            page.setPadding(48, 0, 48, 0);
            ImageView picture = new ImageView(GuideActivity.this);
            picture.setImageResource(PICTURES[position]);
            page.addView(picture);
            TextView text = new TextView(GuideActivity.this);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(18);
            text.setPadding(0, 48, 0, 0);
            text.setText(TEXTS[position]);
            page.addView(text);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so the pager keeps only the pages it
            // needs attached.
            container.removeView((View) object);
        }
    }
}
