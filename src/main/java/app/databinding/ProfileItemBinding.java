/*
 * Binds the profile_item layout: background and foreground thumbnails, a photo, download and pro
 * icons, a progress bar and a card. Unlike most bindings here, it offers only the three-argument
 * inflate, so callers always supply the parent and the attach flag. bind does the actual work. It
 * resolves all seven children by ID and hands them to a constructor that only stores them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.km.cutpaste.util.R;

public final class ProfileItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivDownload;

  @NonNull
  public final AppCompatImageView ivPro;

  @NonNull
  public final AppCompatImageView profilePhoto;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * thumbBg and thumbFg are separate image views found under their own IDs. Any ordering or
   * overlap between them comes from the layout file; this class only holds the references.
   */
  @NonNull
  public final AppCompatImageView thumbBg;

  @NonNull
  public final AppCompatImageView thumbFg;

  @NonNull
  public final MaterialCardView userProfile;

  private ProfileItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivDownload, @NonNull AppCompatImageView ivPro,
      @NonNull AppCompatImageView profilePhoto, @NonNull ProgressBar progressBar,
      @NonNull AppCompatImageView thumbBg, @NonNull AppCompatImageView thumbFg,
      @NonNull MaterialCardView userProfile) {
    this.rootView = rootView;
    this.ivDownload = ivDownload;
    this.ivPro = ivPro;
    this.profilePhoto = profilePhoto;
    this.progressBar = progressBar;
    this.thumbBg = thumbBg;
    this.thumbFg = thumbFg;
    this.userProfile = userProfile;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching. When attachToParent is true, the addView
    // below attaches instead, and a null parent then throws.
    View root = inflater.inflate(R.layout.profile_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileItemBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run in sequence, each writing id first. A failure at thumb_fg, for example,
    // reports thumb_fg even though iv_download through thumb_bg already resolved.
    missingId: {
      id = R.id.iv_download;
      AppCompatImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_pro;
      AppCompatImageView ivPro = ViewBindings.findChildViewById(rootView, id);
      if (ivPro == null) {
        break missingId;
      }

      id = R.id.profilePhoto;
      AppCompatImageView profilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (profilePhoto == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.thumb_bg;
      AppCompatImageView thumbBg = ViewBindings.findChildViewById(rootView, id);
      if (thumbBg == null) {
        break missingId;
      }

      id = R.id.thumb_fg;
      AppCompatImageView thumbFg = ViewBindings.findChildViewById(rootView, id);
      if (thumbFg == null) {
        break missingId;
      }

      id = R.id.userProfile;
      MaterialCardView userProfile = ViewBindings.findChildViewById(rootView, id);
      if (userProfile == null) {
        break missingId;
      }

      // The root's type is not checked until this cast. A profile_item whose root is not a
      // ConstraintLayout passes all seven lookups and then fails with ClassCastException.
      return new ProfileItemBinding((ConstraintLayout) rootView, ivDownload, ivPro, profilePhoto,
          progressBar, thumbBg, thumbFg, userProfile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
