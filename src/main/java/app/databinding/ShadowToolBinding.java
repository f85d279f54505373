/*
 * Binds the shadow tool card, a MaterialCardView root, to typed fields for its tab layout, blur
 * slider and reset button, RecyclerView, two LinearLayouts and an included height tab. The height
 * tab is not stored as a raw view; bind hands it to HeightToolBinding.bind and keeps the nested
 * binding. Lookups run in a fixed order and stop at the first missing id, so the object exists
 * only when this level and the nested height tab are both complete.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.km.cutpaste.util.R;

public final class ShadowToolBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView btnBlurReset;

  @NonNull
  public final LinearLayout layoutTabBlur;

  /**
   * A nested binding, not a view; its root is the view found under layout_tab_height, reached
   * through layoutTabHeight.getRoot().
   */
  @NonNull
  public final HeightToolBinding layoutTabHeight;

  @NonNull
  public final LinearLayout llShadow;

  @NonNull
  public final RecyclerView recyclerShadow;

  @NonNull
  public final Slider sliderBlur;

  @NonNull
  public final TabLayout tabLayoutShadow;

  private ShadowToolBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageView btnBlurReset, @NonNull LinearLayout layoutTabBlur,
      @NonNull HeightToolBinding layoutTabHeight, @NonNull LinearLayout llShadow,
      @NonNull RecyclerView recyclerShadow, @NonNull Slider sliderBlur,
      @NonNull TabLayout tabLayoutShadow) {
    this.rootView = rootView;
    this.btnBlurReset = btnBlurReset;
    this.layoutTabBlur = layoutTabBlur;
    this.layoutTabHeight = layoutTabHeight;
    this.llShadow = llShadow;
    this.recyclerShadow = recyclerShadow;
    this.sliderBlur = sliderBlur;
    this.tabLayoutShadow = tabLayoutShadow;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ShadowToolBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one whose lookup failed.
    int id;
    missingId: {
      id = R.id.btn_blur_reset;
      AppCompatImageView btnBlurReset = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.btn_blur_reset);
      if (btnBlurReset == null) {
        break missingId;
      }

      id = R.id.layout_tab_blur;
      LinearLayout layoutTabBlur = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_tab_blur);
      if (layoutTabBlur == null) {
        break missingId;
      }

      id = R.id.layout_tab_height;
      // This view is looked up as a plain View because its type matters only to the nested bind,
      // which casts it to LinearLayout.
      View layoutTabHeight = ViewBindings.findChildViewById(rootView, R.id.layout_tab_height);
      if (layoutTabHeight == null) {
        break missingId;
      }
      // If a child inside the height tab is missing, the nested bind throws with that child's id.
      // This happens before ll_shadow and the later ids are checked; the local id still holds
      // layout_tab_height but is not reported.
      HeightToolBinding binding_layoutTabHeight = HeightToolBinding.bind(layoutTabHeight);

      id = R.id.ll_shadow;
      // TransformationToolBinding also looks up ll_shadow. Each search covers only the root it is
      // given, so the two lookups find different views.
      LinearLayout llShadow = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.ll_shadow);
      if (llShadow == null) {
        break missingId;
      }

      id = R.id.recycler_shadow;
      RecyclerView recyclerShadow = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recycler_shadow);
      if (recyclerShadow == null) {
        break missingId;
      }

      id = R.id.slider_blur;
      Slider sliderBlur = (Slider) ViewBindings.findChildViewById(rootView, R.id.slider_blur);
      if (sliderBlur == null) {
        break missingId;
      }

      id = R.id.tab_layout_shadow;
      TabLayout tabLayoutShadow = (TabLayout) ViewBindings.findChildViewById(rootView, R.id.tab_layout_shadow);
      if (tabLayoutShadow == null) {
        break missingId;
      }

      // The root is cast only after every child and the nested binding have resolved.
      return new ShadowToolBinding((MaterialCardView) rootView, btnBlurReset, layoutTabBlur,
          binding_layoutTabHeight, llShadow, recyclerShadow, sliderBlur, tabLayoutShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
