/*
 * Walks the app's intro pager as it opens from the help button, with fromInner set. The tests step
 * through the slides with Next and expect Skip and Next to give way to Get started on the last
 * one. Get started or Skip must finish the screen with RESULT_OK, while Back does nothing. One
 * test also checks that Get started takes the theme's primary and on-primary colours.
 */
package com.km.cutpaste.videointro.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.color.MaterialColors;
import com.km.cutpaste.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroJobTest {

    /** Started as the home's help button does. */
    private static AppIntroScreen open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppIntroScreen.class).putExtra("fromInner", true);
        return Robolectric.buildActivity(AppIntroScreen.class, intent).setup().get();
    }

    @Test
    public void nextWalksTheFourSlidesAndGetStartedClosesTheIntro() {
        AppIntroScreen intro = open();
        ViewPager pager = intro.findViewById(R.id.intro_pager);
        View skip = intro.findViewById(R.id.tv_skip);
        View next = intro.findViewById(R.id.tv_next);
        View getStarted = intro.findViewById(R.id.btn_get_started);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(skip.isShown());
        assertTrue(next.isShown());
        assertFalse(getStarted.isShown());

        // Each Next should move exactly one page; idling the main looper lets the page change and
        // the button visibility settle before the checks.
        for (int slide = 1; slide <= 3; slide++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(slide, pager.getCurrentItem());
        }
        assertFalse(next.isShown());
        assertFalse(skip.isShown());
        assertTrue(getStarted.isShown());
        // Child index 1 of the last page's root view is where the title is expected.
        View lastPage = ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView();    // the page already shown
        TextView title = (TextView) ((ViewGroup) lastPage).getChildAt(1);
        assertEquals(intro.getString(R.string.intro_slider4_title), title.getText().toString());

        getStarted.performClick();
        // Get started sets RESULT_OK for the caller before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void getStartedShowsAsTheThemesPrimaryButton() {
        AppIntroScreen intro = open();
        for (int slide = 1; slide <= 3; slide++) {
            intro.findViewById(R.id.tv_next).performClick();
        }
        // Unlike the first test, the looper drains once, after all three clicks.
        shadowOf(Looper.getMainLooper()).idle();
        Button getStarted = intro.findViewById(R.id.btn_get_started);
        assertTrue(getStarted.isShown());
        // MaterialColors.getColor resolves the attribute from the button's own themed context, so
        // the expectation follows the screen's theme.
        assertEquals("text in the theme's on-primary colour", MaterialColors.getColor(getStarted, R.attr.colorOnPrimary),
                getStarted.getCurrentTextColor());
        ColorStateList fill = getStarted.getBackgroundTintList();
        assertNotNull("filled with the theme's primary colour", fill);
        // Resolves the tint for the button's current drawable state, with 0 if no state matches.
        assertEquals(MaterialColors.getColor(getStarted, R.attr.colorPrimary),
                fill.getColorForState(getStarted.getDrawableState(), 0));
    }

    @Test
    public void backIsIgnoredAndSkipClosesTheIntroFromTheFirstSlide() {
        AppIntroScreen intro = open();
        // Back on the intro is expected to be ignored, leaving the screen open.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());

        intro.findViewById(R.id.tv_skip).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertTrue(intro.isFinishing());
    }
}
