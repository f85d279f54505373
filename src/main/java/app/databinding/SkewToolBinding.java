/*
 * Holds typed references to two reset image buttons and two sliders, the skew X and Y controls,
 * inside a LinearLayout-rooted panel. TransformationToolBinding calls bind on its included skew
 * tab. bind resolves the four children in a fixed order and builds the object only when all of
 * them are present.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.slider.Slider;
import com.km.cutpaste.util.R;

public final class SkewToolBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView btnSkewXReset;

  @NonNull
  public final AppCompatImageView btnSkewYReset;

  @NonNull
  public final Slider sliderSkewX;

  @NonNull
  public final Slider sliderSkewY;

  private SkewToolBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView btnSkewXReset, @NonNull AppCompatImageView btnSkewYReset,
      @NonNull Slider sliderSkewX, @NonNull Slider sliderSkewY) {
    this.rootView = rootView;
    this.btnSkewXReset = btnSkewXReset;
    this.btnSkewYReset = btnSkewYReset;
    this.sliderSkewX = sliderSkewX;
    this.sliderSkewY = sliderSkewY;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Checks run in the order X reset, Y reset, X slider, Y slider. The first missing id is the only
   * one reported; for example, if both resets are absent, the exception names btn_skew_x_reset.
   */
  @NonNull
  public static SkewToolBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one whose lookup failed.
    int id;
    missingId: {
      id = R.id.btn_skew_x_reset;
      AppCompatImageView btnSkewXReset = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.btn_skew_x_reset);
      if (btnSkewXReset == null) {
        break missingId;
      }

      id = R.id.btn_skew_y_reset;
      AppCompatImageView btnSkewYReset = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.btn_skew_y_reset);
      if (btnSkewYReset == null) {
        break missingId;
      }

      id = R.id.slider_skew_x;
      Slider sliderSkewX = (Slider) ViewBindings.findChildViewById(rootView, R.id.slider_skew_x);
      if (sliderSkewX == null) {
        break missingId;
      }

      id = R.id.slider_skew_y;
      Slider sliderSkewY = (Slider) ViewBindings.findChildViewById(rootView, R.id.slider_skew_y);
      if (sliderSkewY == null) {
        break missingId;
      }

      // The LinearLayout cast of the root comes last, so it only runs once all four children have
      // been found.
      return new SkewToolBinding((LinearLayout) rootView, btnSkewXReset, btnSkewYReset, sliderSkewX,
          sliderSkewY);
    }
    // The resource name gives a readable package:type/entry label for the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
