/*
 * Gives typed access to the seven views of the large_avatar layout and to its root. inflate
 * inflates the layout, adds it to a parent when asked and passes the root to bind. bind looks up
 * each required id in a fixed order and builds the binding only when all seven are found, throwing
 * for the first one that is missing. Both imageAvatar and videoAvatar are always looked up, so the
 * layout must hold both.
 */
package com.km.cutpaste.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

/**
 * Binding for large_avatar: one avatar as image or video, save and animate buttons and the credits line.
 */
public final class LargeAvatarBinding {
  /**
   * Returned by getRoot; filled from the view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonAnimate;

  @NonNull
  public final MaterialButton buttonSave;

  @NonNull
  public final AppCompatImageView imageAvatar;

  @NonNull
  public final LinearLayout layoutCredits;

  @NonNull
  public final TextView textCreditsRemaining;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final VideoView videoAvatar;

  /**
   * Private, so every instance comes from bind with all seven views already checked.
   */
  private LargeAvatarBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton buttonAnimate, @NonNull MaterialButton buttonSave, @NonNull AppCompatImageView imageAvatar, @NonNull LinearLayout layoutCredits, @NonNull TextView textCreditsRemaining, @NonNull MaterialToolbar toolbar, @NonNull VideoView videoAvatar) {
    this.rootView = rootView;
    this.buttonAnimate = buttonAnimate;
    this.buttonSave = buttonSave;
    this.imageAvatar = imageAvatar;
    this.layoutCredits = layoutCredits;
    this.textCreditsRemaining = textCreditsRemaining;
    this.toolbar = toolbar;
    this.videoAvatar = videoAvatar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LargeAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached and gets no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LargeAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the call returns the layout root itself, which bind needs; the
    // root is attached just below when asked.
    View root = inflater.inflate(R.layout.large_avatar, parent, false);
    if (attachToParent) {
      // parent is only used here, so null is fine when attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LargeAvatarBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id; a missing view breaks out of this block with id still
    // naming it, skipping the remaining lookups and the constructor.
    missingId: {
      id = R.id.button_animate;
      MaterialButton buttonAnimate = ViewBindings.findChildViewById(rootView, id);
      if (buttonAnimate == null) {
        break missingId;
      }

      id = R.id.button_save;
      MaterialButton buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.image_avatar;
      AppCompatImageView imageAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imageAvatar == null) {
        break missingId;
      }

      id = R.id.layout_credits;
      LinearLayout layoutCredits = ViewBindings.findChildViewById(rootView, id);
      if (layoutCredits == null) {
        break missingId;
      }

      id = R.id.text_credits_remaining;
      TextView textCreditsRemaining = ViewBindings.findChildViewById(rootView, id);
      if (textCreditsRemaining == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.video_avatar;
      VideoView videoAvatar = ViewBindings.findChildViewById(rootView, id);
      if (videoAvatar == null) {
        break missingId;
      }

      return new LargeAvatarBinding((ConstraintLayout) rootView, buttonAnimate, buttonSave, imageAvatar, layoutCredits, textCreditsRemaining, toolbar, videoAvatar);
    }
    // getResourceName gives the full package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
