/*
 * Holds typed references to the views of the activity_cut_photo_options layout, so callers reach
 * them as fields instead of repeating ID lookups. A caller either inflates the layout through one
 * of the inflate methods, which pass the new root to bind, or hands an existing root straight to
 * bind. bind resolves all twenty-four child views in a fixed order and builds the object only
 * after every one is found. The first missing view aborts construction with a NullPointerException
 * naming that resource. Beyond these final references the instance keeps no state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.km.cutpaste.util.R;
import com.km.cutpaste.view.CheckerBoardView;

/**
 * The suppression covers the whole class, so members added here will not raise warnings either.
 */
@SuppressWarnings("ALL")
public final class CutPhotoOptionsBinding {
  /**
   * The inflated root itself, kept private and exposed only through getRoot; its ConstraintLayout
   * type means bind needs the layout's root element to be a ConstraintLayout, or the final cast
   * fails.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAllPostcards;

  @NonNull
  public final MaterialButton btnFreeTrial;

  @NonNull
  public final MaterialButton btnPaste;

  @NonNull
  public final MaterialCardView cardCutImage;

  @NonNull
  public final MaterialCardView cardCutLeft;

  /**
   * A ConstraintLayout Group sets the visibility of the views it references, so changing its
   * visibility shows or hides all of them together rather than one by one.
   */
  @NonNull
  public final Group groupPostcards;

  /**
   * Bound from the iv_cut_image ID, which does not match the field name, so searching the layout
   * for the field name will not find this view.
   */
  @NonNull
  public final CheckerBoardView cutImageView;

  @NonNull
  public final Group layoutExtractOptions;

  @NonNull
  public final Group layoutMoreOptions;

  @NonNull
  public final ProgressBar progressBarPostcards;

  @NonNull
  public final RecyclerView recyclerMoreFeatures;

  @NonNull
  public final RecyclerView recyclerPostcards;

  /**
   * The TextInputLayout wrapper, while tvSpinnerExtract is the AutoCompleteTextView bound by its
   * own ID; each is resolved separately, so either one missing from the layout fails binding.
   */
  @NonNull
  public final TextInputLayout spinnerExtract;

  @NonNull
  public final MaterialToolbar toolbarCutPhoto;

  @NonNull
  public final AppCompatTextView tvCutsLeft;

  @NonNull
  public final TextView tvExtractFromPhoto;

  @NonNull
  public final AppCompatTextView tvGetPremium;

  @NonNull
  public final AppCompatTextView tvMoreFeatures;

  @NonNull
  public final AppCompatTextView tvPostcards;

  @NonNull
  public final AppCompatTextView tvPrice;

  @NonNull
  public final AutoCompleteTextView tvSpinnerExtract;

  @NonNull
  public final AppCompatTextView txtSubtitleUpgradeBottom;

  /**
   * Despite its prefix this field is an AppCompatImageView, the type bind assigns from
   * txt_title_upgrade_bottom; if the layout element were changed to a text view, that assignment
   * in bind would throw ClassCastException.
   */
  @NonNull
  public final AppCompatImageView txtTitleUpgradeBottom;

  @NonNull
  public final MaterialCardView upgradeLayout;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null before calling it.
   */
  private CutPhotoOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAllPostcards, @NonNull MaterialButton btnFreeTrial,
      @NonNull MaterialButton btnPaste, @NonNull MaterialCardView cardCutImage,
      @NonNull MaterialCardView cardCutLeft, @NonNull Group groupPostcards,
      @NonNull CheckerBoardView cutImageView, @NonNull Group layoutExtractOptions,
      @NonNull Group layoutMoreOptions, @NonNull ProgressBar progressBarPostcards,
      @NonNull RecyclerView recyclerMoreFeatures, @NonNull RecyclerView recyclerPostcards,
      @NonNull TextInputLayout spinnerExtract, @NonNull MaterialToolbar toolbarCutPhoto,
      @NonNull AppCompatTextView tvCutsLeft, @NonNull TextView tvExtractFromPhoto,
      @NonNull AppCompatTextView tvGetPremium, @NonNull AppCompatTextView tvMoreFeatures,
      @NonNull AppCompatTextView tvPostcards, @NonNull AppCompatTextView tvPrice,
      @NonNull AutoCompleteTextView tvSpinnerExtract,
      @NonNull AppCompatTextView txtSubtitleUpgradeBottom,
      @NonNull AppCompatImageView txtTitleUpgradeBottom, @NonNull MaterialCardView upgradeLayout) {
    this.rootView = rootView;
    this.btnAllPostcards = btnAllPostcards;
    this.btnFreeTrial = btnFreeTrial;
    this.btnPaste = btnPaste;
    this.cardCutImage = cardCutImage;
    this.cardCutLeft = cardCutLeft;
    this.groupPostcards = groupPostcards;
    this.cutImageView = cutImageView;
    this.layoutExtractOptions = layoutExtractOptions;
    this.layoutMoreOptions = layoutMoreOptions;
    this.progressBarPostcards = progressBarPostcards;
    this.recyclerMoreFeatures = recyclerMoreFeatures;
    this.recyclerPostcards = recyclerPostcards;
    this.spinnerExtract = spinnerExtract;
    this.toolbarCutPhoto = toolbarCutPhoto;
    this.tvCutsLeft = tvCutsLeft;
    this.tvExtractFromPhoto = tvExtractFromPhoto;
    this.tvGetPremium = tvGetPremium;
    this.tvMoreFeatures = tvMoreFeatures;
    this.tvPostcards = tvPostcards;
    this.tvPrice = tvPrice;
    this.tvSpinnerExtract = tvSpinnerExtract;
    this.txtSubtitleUpgradeBottom = txtSubtitleUpgradeBottom;
    this.txtTitleUpgradeBottom = txtTitleUpgradeBottom;
    this.upgradeLayout = upgradeLayout;
  }

  /**
   * Returns the same root instance that bind received; callers use it as the view to display or to
   * add to a container.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached; the caller has to place it in a hierarchy.
   */
  @NonNull
  public static CutPhotoOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CutPhotoOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's own root, which bind
    // needs; a non-null parent still supplies layout parameters, and attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.activity_cut_photo_options, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CutPhotoOptionsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after any break, it still holds the ID whose
    // lookup failed, which the error message then reports.
    int id;
    // Each step sets id before its lookup, and a null result breaks out of the block, skipping
    // every later lookup, so only the first missing view in this order is reported. Example: if
    // both btn_paste and tv_price are absent, the exception names btn_paste.
    missingId: {
      id = R.id.btn_all_postcards;
      MaterialButton btnAllPostcards = ViewBindings.findChildViewById(rootView, id);
      if (btnAllPostcards == null) {
        break missingId;
      }

      id = R.id.btn_free_trial;
      MaterialButton btnFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (btnFreeTrial == null) {
        break missingId;
      }

      id = R.id.btn_paste;
      MaterialButton btnPaste = ViewBindings.findChildViewById(rootView, id);
      if (btnPaste == null) {
        break missingId;
      }

      id = R.id.card_cut_image;
      MaterialCardView cardCutImage = ViewBindings.findChildViewById(rootView, id);
      if (cardCutImage == null) {
        break missingId;
      }

      id = R.id.card_cut_left;
      MaterialCardView cardCutLeft = ViewBindings.findChildViewById(rootView, id);
      if (cardCutLeft == null) {
        break missingId;
      }

      id = R.id.group_postcards;
      Group groupPostcards = ViewBindings.findChildViewById(rootView, id);
      if (groupPostcards == null) {
        break missingId;
      }

      id = R.id.iv_cut_image;
      CheckerBoardView cutImageView = ViewBindings.findChildViewById(rootView, id);
      if (cutImageView == null) {
        break missingId;
      }

      id = R.id.layout_extract_options;
      Group layoutExtractOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutExtractOptions == null) {
        break missingId;
      }

      id = R.id.layout_more_options;
      Group layoutMoreOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutMoreOptions == null) {
        break missingId;
      }

      id = R.id.progress_bar_postcards;
      ProgressBar progressBarPostcards = ViewBindings.findChildViewById(rootView, id);
      if (progressBarPostcards == null) {
        break missingId;
      }

      id = R.id.recycler_more_features;
      RecyclerView recyclerMoreFeatures = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMoreFeatures == null) {
        break missingId;
      }

      id = R.id.recycler_postcards;
      RecyclerView recyclerPostcards = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPostcards == null) {
        break missingId;
      }

      id = R.id.spinner_extract;
      TextInputLayout spinnerExtract = ViewBindings.findChildViewById(rootView, id);
      if (spinnerExtract == null) {
        break missingId;
      }

      id = R.id.toolbar_cut_photo;
      MaterialToolbar toolbarCutPhoto = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCutPhoto == null) {
        break missingId;
      }

      id = R.id.tv_cuts_left;
      AppCompatTextView tvCutsLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvCutsLeft == null) {
        break missingId;
      }

      id = R.id.tv_extract_from_photo;
      TextView tvExtractFromPhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvExtractFromPhoto == null) {
        break missingId;
      }

      id = R.id.tv_get_premium;
      AppCompatTextView tvGetPremium = ViewBindings.findChildViewById(rootView, id);
      if (tvGetPremium == null) {
        break missingId;
      }

      id = R.id.tv_more_features;
      AppCompatTextView tvMoreFeatures = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreFeatures == null) {
        break missingId;
      }

      id = R.id.tv_postcards;
      AppCompatTextView tvPostcards = ViewBindings.findChildViewById(rootView, id);
      if (tvPostcards == null) {
        break missingId;
      }

      id = R.id.tv_price;
      AppCompatTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_spinner_extract;
      AutoCompleteTextView tvSpinnerExtract = ViewBindings.findChildViewById(rootView, id);
      if (tvSpinnerExtract == null) {
        break missingId;
      }

      id = R.id.txt_subtitle_upgrade_bottom;
      AppCompatTextView txtSubtitleUpgradeBottom = ViewBindings.findChildViewById(rootView, id);
      if (txtSubtitleUpgradeBottom == null) {
        break missingId;
      }

      id = R.id.txt_title_upgrade_bottom;
      AppCompatImageView txtTitleUpgradeBottom = ViewBindings.findChildViewById(rootView, id);
      if (txtTitleUpgradeBottom == null) {
        break missingId;
      }

      id = R.id.upgrade_layout;
      MaterialCardView upgradeLayout = ViewBindings.findChildViewById(rootView, id);
      if (upgradeLayout == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups succeeded; the cast still throws
      // ClassCastException if the given root is not a ConstraintLayout.
      return new CutPhotoOptionsBinding((ConstraintLayout) rootView, btnAllPostcards, btnFreeTrial,
          btnPaste, cardCutImage, cardCutLeft, groupPostcards, cutImageView, layoutExtractOptions,
          layoutMoreOptions, progressBarPostcards, recyclerMoreFeatures, recyclerPostcards,
          spinnerExtract, toolbarCutPhoto, tvCutsLeft, tvExtractFromPhoto, tvGetPremium,
          tvMoreFeatures, tvPostcards, tvPrice, tvSpinnerExtract, txtSubtitleUpgradeBottom,
          txtTitleUpgradeBottom, upgradeLayout);
    }
    // Runs only after a break. getResourceName turns the numeric ID into its package:type/entry
    // form so the message identifies the layout element, and it throws Resources.NotFoundException
    // if the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
