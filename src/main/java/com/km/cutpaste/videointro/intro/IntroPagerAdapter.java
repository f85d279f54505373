package com.km.cutpaste.videointro.intro;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of AppIntroScreen: one SlideFragment per IntroSlide, in list order.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {
    private final List<IntroSlide> slides;

    public IntroPagerAdapter(FragmentManager fragmentManager, List<IntroSlide> slides) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.slides = slides;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return SlideFragment.newInstance(slides.get(position));
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    /**
     * Shows one slide: the image above the title, the description and, when set, the second line.
     */
    public static class SlideFragment extends Fragment {
        private static final String ARG_IMAGE = "image";
        private static final String ARG_TITLE = "title";
        private static final String ARG_DESCRIPTION = "description";
        private static final String ARG_SUB_DESCRIPTION = "sub_description";

        static SlideFragment newInstance(IntroSlide slide) {
            Bundle args = new Bundle();
            args.putInt(ARG_IMAGE, slide.getImageResource());
            args.putString(ARG_TITLE, slide.getTitle());
            args.putString(ARG_DESCRIPTION, slide.getDescription());
            args.putString(ARG_SUB_DESCRIPTION, slide.getSubDescription());
            SlideFragment fragment = new SlideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = requireArguments();
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            int padding = dp(24);
            page.setPadding(padding, padding, padding, padding);

            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            if (args.getInt(ARG_IMAGE) != 0) {
                image.setImageResource(args.getInt(ARG_IMAGE));
            }
            page.addView(image, new LinearLayout.LayoutParams(dp(200), dp(200)));

            page.addView(text(args.getString(ARG_TITLE), 22));
            page.addView(text(args.getString(ARG_DESCRIPTION), 16));
            String sub = args.getString(ARG_SUB_DESCRIPTION);
            if (!TextUtils.isEmpty(sub)) {
                page.addView(text(sub, 14));
            }
            return page;
        }

        private TextView text(String value, int sizeSp) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            view.setText(value);
            view.setPadding(0, dp(8), 0, 0);
            return view;
        }

        private int dp(int value) {
            return Math.round(value * getResources().getDisplayMetrics().density);
        }
    }
}
