/*
 * Shows a four-slide intro pager and closes with RESULT_OK when the user skips or gets started.
 * onCreate inflates the layout, then initSlides marks the intro as shown, builds the slides and
 * binds them to the pager. A page listener hides next and skip and shows the get-started button on
 * the final page. An intent extra can open the screen directly on the last slide.
 */
package com.km.cutpaste.videointro.intro;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.km.cutpaste.util.R;
import com.km.cutpaste.utility.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class AppIntroScreen extends AppCompatActivity {

	private ViewPager pager;
	/**
	 * Read from the "showLastIntro" intent extra, false when absent; when true the pager opens on
	 * the last slide.
	 */
	private boolean showLastSlide;

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on the intro screen.
	}

	private void initSlides() {
		showLastSlide = getIntent().getBooleanExtra("showLastIntro", false);
		// The shown flag is stored as soon as the screen starts, not when the user finishes it.
		UiUtils.setIntroShown(this, true);
		List<IntroSlide> videoIntroSlides = new ArrayList<>();
		IntroSlide slide = new IntroSlide();
		slide.setImageResource(R.drawable.ic_peopleextractor);
		slide.setTitle(getString(R.string.intro_silder1_title));
		slide.setDescription(getString(R.string.intro_slider1_descriptiom));
		videoIntroSlides.add(slide);

		slide = new IntroSlide();
		slide.setImageResource(R.drawable.ico_repi_mirrors);
		slide.setTitle(getString(R.string.intro_slider2_title));
		slide.setDescription(getString(R.string.intro_slider2_descriptiom));
		slide.setSubDescription(null);
		videoIntroSlides.add(slide);

		slide = new IntroSlide();
		slide.setImageResource(R.drawable.ico_paste);
		slide.setTitle(getString(R.string.intro_slider3_title));
		slide.setDescription(getString(R.string.intro_slider3_description));
		slide.setSubDescription(null);
		videoIntroSlides.add(slide);


		slide = new IntroSlide();
		slide.setImageResource(R.drawable.ic_face_cut);
		slide.setTitle(getString(R.string.intro_slider4_title));
		slide.setDescription(getString(R.string.intro_slider4_description));
		slide.setSubDescription(getString(R.string.intro_slider4_sub_description));
		videoIntroSlides.add(slide);


		final TextView skipTextView = findViewById(R.id.tv_skip);
		final TextView nextTextView = findViewById(R.id.tv_next);
		final Button getStartedButton = findViewById(R.id.btn_get_started);
		pager = findViewById(R.id.intro_pager);
		final IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager(), videoIntroSlides);
		pager.setAdapter(adapter);


		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				// Matches the last index, 3 if the adapter reports all four slides; >= also covers
				// any index beyond it.
				if (i >= adapter.getCount() - 1) {
					nextTextView.setVisibility(View.INVISIBLE);
					skipTextView.setVisibility(View.INVISIBLE);
					getStartedButton.setVisibility(View.VISIBLE);
				} else {
					nextTextView.setVisibility(View.VISIBLE);
					skipTextView.setVisibility(View.VISIBLE);
					// GONE frees the button's space, while next and skip use INVISIBLE, which
					// keeps their space in the layout.
					getStartedButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		// The listener is registered first, so this jump fires onPageSelected and switches to the
		// get-started button.
		if (showLastSlide) {
			pager.setCurrentItem(videoIntroSlides.size() - 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initSlides, whose findViewById calls need the inflated views.
		setContentView(R.layout.app_intro_screen);
		initSlides();
	}

	public void onGetStarted(View view) {
		setResult(RESULT_OK);
		finish();
	}

	public void onNext(View view) {
		pager.setCurrentItem(pager.getCurrentItem() + 1, true);
	}

	/**
	 * Skip returns the same RESULT_OK as get started, so the caller cannot tell the two apart.
	 */
	public void onSkip(View view) {
		setResult(RESULT_OK);
		finish();
	}
}
