/*
 * Robolectric test of the first launch. Without the not-first-launch mark, MainActivity starts
 * Onboarding. The test walks its three pages, checking which dot is selected and when the
 * get-started button shows. It then checks that skip and get started both lead to MainActivity,
 * and that launching again starts no intro.
 */
package com.pelvivia.coders.OneTapContact;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvivia.coders.fasamfas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends Support {
    @Test
    public void firstLaunchShowsTheIntroOnce() {
        grant(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        Intent intro = shadowOf(launch()).getNextStartedActivity();
        assertEquals(Onboarding.class.getName(), intro.getComponent().getClassName());
        Onboarding onboarding = Robolectric.buildActivity(Onboarding.class, intro).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.pager_introduction);
        LinearLayout dots = onboarding.findViewById(R.id.viewPagerCountDots);
        View getStarted = onboarding.findViewById(R.id.btn_get_started);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertSelectedDot(dots, 0);

        // Moves through page 1 to page 2 without smooth scrolling, so each page change is reported
        // in turn.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        // Advances the main looper by a second so work posted by the page changes runs before the
        // checks.
        shadowOf(onboarding.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSelectedDot(dots, 2);
        // The get-started button shows only on the last page.
        assertEquals(View.VISIBLE, getStarted.getVisibility());
        pager.setCurrentItem(1, false);
        shadowOf(onboarding.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Going back from the last page hides the button while keeping its space in the layout.
        assertEquals(View.INVISIBLE, getStarted.getVisibility());

        onboarding.findViewById(R.id.btn_get_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        getStarted.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());

        // Clears the starts made during the intro, so the next check sees only what a second
        // launch does.
        shadowOf(app).clearNextStartedActivities();
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    private static void assertSelectedDot(LinearLayout dots, int selected) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // getCreatedFromResId tells which drawable each dot was built from, which is how the
            // selected dot is identified.
            int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == selected ? R.drawable.selected_item_dot : R.drawable.non_selected_item_dot, dot);
        }
    }
}
