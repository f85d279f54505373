/*
 * Shows a list of IntroSlide objects as pager pages, one SlideFragment for each slide. getItem
 * copies the slide's fields into the fragment's arguments, and the fragment builds its page from
 * those arguments when it creates its view. The page is built in code, with no layout file: a
 * weighted image and up to three centred lines of text.
 */
package com.km.cutpaste.videointro.intro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/** Pages of the intro pager, one fragment per slide. */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The list is stored as passed in, and getCount reads its size on each call; the list must not
     * be null.
     */
    private final List<IntroSlide> slides;

    public IntroPagerAdapter(FragmentManager fm, List<IntroSlide> slides) {
        // With this behaviour, only the fragment of the page being shown reaches the resumed
        // state, and the pages beside it stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.slides = slides;
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() minus 1; each call makes a new fragment.
        return SlideFragment.newInstance(slides.get(position));
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    /** Shows one slide: picture, title, description and the second line when there is one. */
    public static class SlideFragment extends Fragment {

        /**
         * The slide goes into the arguments Bundle, not into fields, because a fragment rebuilt by
         * the system gets its arguments back but not the slide object.
         */
        static SlideFragment newInstance(IntroSlide slide) {
            Bundle args = new Bundle();
            args.putInt("image", slide.getImageResource());
            args.putString("title", slide.getTitle());
            args.putString("description", slide.getDescription());
            args.putString("subDescription", slide.getSubDescription());
            SlideFragment fragment = new SlideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Throws if the fragment was created without arguments; newInstance always sets them.
            Bundle args = requireArguments();
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            // Turns 24 dp into pixels; at density 2.0 this gives 48 px of padding on every side.
            int pad = (int) (24 * getResources().getDisplayMetrics().density);
            page.setPadding(pad, pad, pad, pad);

            ImageView image = new ImageView(getContext());
            image.setImageResource(args.getInt("image"));
            // A height of 0 with weight 1 lets the image take all the height the text lines leave
            // free.
            page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));

            // Sizes are in sp, the unit setTextSize(float) uses: 22 for the title, 16 for the
            // description and 14 for the second line.
            addText(page, args.getString("title"), 22);
            addText(page, args.getString("description"), 16);
            addText(page, args.getString("subDescription"), 14);
            return page;
        }

        private void addText(LinearLayout page, String text, int sizeSp) {
            // Null or empty text adds no view, so a slide without a second line shows only a title
            // and a description.
            if (TextUtils.isEmpty(text)) return;
            TextView view = new TextView(getContext());
            view.setText(text);
            view.setTextSize(sizeSp);
            view.setGravity(Gravity.CENTER);
            page.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
