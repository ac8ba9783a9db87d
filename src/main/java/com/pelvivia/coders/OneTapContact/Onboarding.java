/*
 * Shows a full-screen introduction of three pages in a ViewPager, with a row of dot indicators.
 * buildPages fills pages from parallel resource arrays, the adapter is built from that list, and
 * addDots then creates one dot per adapter page. A page listener moves the highlighted dot. It
 * slides the get-started button in when the user reaches the last page from the one before, and
 * out when going back. Both the skip button and the get-started button start MainActivity.
 */
package com.pelvivia.coders.OneTapContact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvivia.coders.fasamfas.R;

import java.util.ArrayList;

public class Onboarding extends android.support.v7.app.AppCompatActivity {
    private ViewPager pager;
    private OnboardPagerAdapter adapter;
    private LinearLayout dotsContainer;
    private Button getStartedButton;
    public String tag = "onboard";
    /**
     * Holds one dot per page, created in addDots. onPageSelected indexes it by page position, so
     * it must be filled before any page change.
     */
    private ImageView[] dots;
    private int pageCount;
    /**
     * Holds the 1-based number of the previously selected page, compared with pageCount to tell
     * arriving at the last page from leaving it.
     */
    int lastPosition = 0;
    ArrayList<OnboardItem> pages = new ArrayList<>();
    /**
     * pageCount is read from the adapter here, so this must run after the adapter exists. The
     * first dot starts highlighted to match page 0, and margins are 6 pixels on each side.
     */
    private void addDots(){
        //Addings dots to view pager indicator
        pageCount = adapter.getCount();
        dots = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_selected_item_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(6, 0, 6, 0);
            dotsContainer.addView(dots[i], params);
        }
        dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_item_dot));

    }
    /**
     * MainActivity is started without finishing this activity, so Back from it returns here.
     */
    public void openMain(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }
    /**
     * The button becomes visible when the animation starts, so it is seen sliding in. Clearing the
     * animation at the end leaves it in place.
     */
    public void slideUpButton(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_anim);
        getStartedButton.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                getStartedButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getStartedButton.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * The button stays visible while sliding out and is made invisible only when the animation
     * ends.
     */
    public void slideDownButton(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down_anim);
        getStartedButton.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getStartedButton.clearAnimation();
                getStartedButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * The three arrays are read by the same index, so they must stay the same length; the loop is
     * bounded by the image array.
     */
    public void buildPages(){
        int[] headerResource = {R.string.ob_header1, R.string.ob_header2, R.string.ob_header3};
        int[] descResource = {R.string.ob_desc1, R.string.ob_desc2, R.string.ob_desc3};
        int[] imageResource = {R.drawable.onboard_page1, R.drawable.onboard_page2, R.drawable.onboard_page3};
        for (int i = 0; i < imageResource.length; i++) {
            OnboardItem item = new OnboardItem();
            item.setImageRes(imageResource[i]);
            item.setHeader(getResources().getString(headerResource[i]));
            item.setDescription(getResources().getString(descResource[i]));
            pages.add(item);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_onboarding);
        getStartedButton = (Button)findViewById(R.id.btn_get_started);
        pager = (ViewPager)findViewById(R.id.pager_introduction);
        dotsContainer = (LinearLayout)findViewById(R.id.viewPagerCountDots);
        buildPages();
        Button skip = (Button)findViewById(R.id.btn_get_skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain();
            }
        });
        adapter = new OnboardPagerAdapter(this, pages);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All dots are reset before the selected one is highlighted, so exactly one dot is
                // marked.
                for (int i = 0; i < pageCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(Onboarding.this, R.drawable.non_selected_item_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(Onboarding.this, R.drawable.selected_item_dot));
                // With three pages, moving from page index 1 to 2 gives actualPos 3 and
                // lastPosition 2, so the button slides up. Moving back gives actualPos 2 and
                // lastPosition 3, so it slides down. Any other move leaves the button as it is.
                int actualPos = position + 1;

                if (actualPos == pageCount && lastPosition == (pageCount - 1)) {
                    slideUpButton();
                } else if (actualPos == (pageCount - 1) && lastPosition == pageCount) {
                    slideDownButton();
                }
                lastPosition = actualPos;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain();
            }
        });



        // Called last because it reads the page count from the adapter set above.
        addDots();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
