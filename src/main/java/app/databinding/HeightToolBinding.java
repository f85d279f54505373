/*
 * Holds typed references to the two reset image buttons and two sliders of the height tool panel,
 * a LinearLayout-rooted view. It is built only through bind from a view that is already inflated,
 * and ShadowToolBinding calls bind on its included height tab. bind resolves each child by id in a
 * fixed order and constructs the object only once all four children are found.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.slider.Slider;
import com.km.cutpaste.util.R;

public final class HeightToolBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView btnHeightXReset;

  @NonNull
  public final AppCompatImageView btnHeightYReset;

  @NonNull
  public final Slider sliderHeightX;

  @NonNull
  public final Slider sliderHeightY;

  private HeightToolBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView btnHeightXReset, @NonNull AppCompatImageView btnHeightYReset,
      @NonNull Slider sliderHeightX, @NonNull Slider sliderHeightY) {
    this.rootView = rootView;
    this.btnHeightXReset = btnHeightXReset;
    this.btnHeightYReset = btnHeightYReset;
    this.sliderHeightX = sliderHeightX;
    this.sliderHeightY = sliderHeightY;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException naming the first absent id and checks nothing after it. For
   * example, if both sliders are missing, only slider_height_x is reported, because its check
   * comes first.
   */
  @NonNull
  public static HeightToolBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one whose lookup failed.
    int id;
    missingId: {
      id = R.id.btn_height_x_reset;
      AppCompatImageView btnHeightXReset = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.btn_height_x_reset);
      if (btnHeightXReset == null) {
        break missingId;
      }

      id = R.id.btn_height_y_reset;
      AppCompatImageView btnHeightYReset = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.btn_height_y_reset);
      if (btnHeightYReset == null) {
        break missingId;
      }

      id = R.id.slider_height_x;
      Slider sliderHeightX = (Slider) ViewBindings.findChildViewById(rootView, R.id.slider_height_x);
      if (sliderHeightX == null) {
        break missingId;
      }

      id = R.id.slider_height_y;
      Slider sliderHeightY = (Slider) ViewBindings.findChildViewById(rootView, R.id.slider_height_y);
      if (sliderHeightY == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root of the wrong type raises
      // ClassCastException only when the layout is otherwise complete.
      return new HeightToolBinding((LinearLayout) rootView, btnHeightXReset, btnHeightYReset,
          sliderHeightX, sliderHeightY);
    }
    // getResourceName turns the numeric id into package:type/entry text, so the message names the
    // view instead of giving a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
