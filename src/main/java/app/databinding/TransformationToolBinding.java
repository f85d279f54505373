/*
 * Binds the transformation tool card, a MaterialCardView root, to its tab layout, curve and
 * opacity sliders with matching reset buttons, curve and opacity tab layouts, a LinearLayout under
 * ll_shadow, and an included skew tab. The skew tab is handed to SkewToolBinding.bind, and the
 * nested binding is stored in place of the view. TextPropertiesBinding calls bind on the view
 * under tool_transformation. Lookups stop at the first missing id, so a finished object means this
 * level and the skew tab were both complete.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.km.cutpaste.util.R;

public final class TransformationToolBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView btnCurveReset;

  @NonNull
  public final AppCompatImageView btnOpacityReset;

  @NonNull
  public final LinearLayout layoutTabCurve;

  @NonNull
  public final LinearLayout layoutTabOpacity;

  /**
   * A nested binding, not a view; its sliders and reset buttons are reached as
   * layoutTabSkew.sliderSkewX and so on.
   */
  @NonNull
  public final SkewToolBinding layoutTabSkew;

  /**
   * This field shares its id, ll_shadow, with ShadowToolBinding. The search runs only under this
   * card's root, so it finds this card's view.
   */
  @NonNull
  public final LinearLayout llShadow;

  @NonNull
  public final Slider sliderCurve;

  @NonNull
  public final Slider sliderOpacity;

  @NonNull
  public final TabLayout tabLayoutTransformation;

  private TransformationToolBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageView btnCurveReset, @NonNull AppCompatImageView btnOpacityReset,
      @NonNull LinearLayout layoutTabCurve, @NonNull LinearLayout layoutTabOpacity,
      @NonNull SkewToolBinding layoutTabSkew, @NonNull LinearLayout llShadow,
      @NonNull Slider sliderCurve, @NonNull Slider sliderOpacity,
      @NonNull TabLayout tabLayoutTransformation) {
    this.rootView = rootView;
    this.btnCurveReset = btnCurveReset;
    this.btnOpacityReset = btnOpacityReset;
    this.layoutTabCurve = layoutTabCurve;
    this.layoutTabOpacity = layoutTabOpacity;
    this.layoutTabSkew = layoutTabSkew;
    this.llShadow = llShadow;
    this.sliderCurve = sliderCurve;
    this.sliderOpacity = sliderOpacity;
    this.tabLayoutTransformation = tabLayoutTransformation;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * The order is the two reset buttons, the curve tab, the opacity tab, the skew tab, ll_shadow,
   * the two sliders and then the tab layout. Only the first id that fails is reported.
   */
  @NonNull
  public static TransformationToolBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one whose lookup failed.
    int id;
    missingId: {
      id = R.id.btn_curve_reset;
      AppCompatImageView btnCurveReset = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.btn_curve_reset);
      if (btnCurveReset == null) {
        break missingId;
      }

      id = R.id.btn_opacity_reset;
      AppCompatImageView btnOpacityReset = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.btn_opacity_reset);
      if (btnOpacityReset == null) {
        break missingId;
      }

      id = R.id.layout_tab_curve;
      LinearLayout layoutTabCurve = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_tab_curve);
      if (layoutTabCurve == null) {
        break missingId;
      }

      id = R.id.layout_tab_opacity;
      LinearLayout layoutTabOpacity = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_tab_opacity);
      if (layoutTabOpacity == null) {
        break missingId;
      }

      id = R.id.layout_tab_skew;
      // Found as a plain View; SkewToolBinding.bind casts it to LinearLayout itself.
      View layoutTabSkew = ViewBindings.findChildViewById(rootView, R.id.layout_tab_skew);
      if (layoutTabSkew == null) {
        break missingId;
      }
      // If a child inside the skew tab is missing, the nested bind throws with that child's id,
      // before ll_shadow, the sliders and the tab layout are checked.
      SkewToolBinding binding_layoutTabSkew = SkewToolBinding.bind(layoutTabSkew);

      id = R.id.ll_shadow;
      LinearLayout llShadow = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_shadow);
      if (llShadow == null) {
        break missingId;
      }

      id = R.id.slider_curve;
      Slider sliderCurve = (Slider) ViewBindings.findChildViewById(rootView, R.id.slider_curve);
      if (sliderCurve == null) {
        break missingId;
      }

      id = R.id.slider_opacity;
      Slider sliderOpacity = (Slider) ViewBindings.findChildViewById(rootView, R.id.slider_opacity);
      if (sliderOpacity == null) {
        break missingId;
      }

      id = R.id.tab_layout_transformation;
      TabLayout tabLayoutTransformation = (TabLayout) ViewBindings.findChildViewById(rootView, R.id.tab_layout_transformation);
      if (tabLayoutTransformation == null) {
        break missingId;
      }

      // The MaterialCardView cast of the root runs only after every lookup and the nested skew
      // bind have succeeded.
      return new TransformationToolBinding((MaterialCardView) rootView, btnCurveReset,
          btnOpacityReset, layoutTabCurve, layoutTabOpacity, binding_layoutTabSkew, llShadow,
          sliderCurve, sliderOpacity, tabLayoutTransformation);
    }
    // The id that reaches this line is always one from this level, because a nested failure has
    // already thrown inside SkewToolBinding.bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
