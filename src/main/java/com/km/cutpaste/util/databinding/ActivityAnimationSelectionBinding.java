/*
 * Gives typed access to the Create button, the animation list and the video player of the
 * activity_animation_selection layout. inflate inflates the layout, optionally adds it to a parent
 * and passes the root to bind. bind finds the three required children in a fixed order and returns
 * a binding only when every one is present.
 */
package com.km.cutpaste.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

/**
 * Binding for activity_animation_selection: a preview player, the row of animations and Create.
 */
public final class ActivityAnimationSelectionBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and set once in the constructor from a lookup that returned a
   * non-null view.
   */
  @NonNull
  public final MaterialButton btnCreate;

  @NonNull
  public final RecyclerView recyclerAnimations;

  @NonNull
  public final VideoView videoView;

  private ActivityAnimationSelectionBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnCreate, @NonNull RecyclerView recyclerAnimations, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.btnCreate = btnCreate;
    this.recyclerAnimations = recyclerAnimations;
    this.videoView = videoView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAnimationSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAnimationSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false so inflate returns the layout root; the explicit addView below does the
    // attaching when requested.
    View root = inflater.inflate(R.layout.activity_animation_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAnimationSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_create;
      MaterialButton btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.recycler_animations;
      RecyclerView recyclerAnimations = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAnimations == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Only reached when all three lookups found a view; rootView must be a ConstraintLayout for
      // the cast.
      return new ActivityAnimationSelectionBinding((ConstraintLayout) rootView, btnCreate, recyclerAnimations, videoView);
    }
    // getResourceName gives the full package:type/entry name, which reads better in the message
    // than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
