/*
 * Gives typed access to the toolbar, the avatar list, the save button and the badge with its count
 * text in the activity_avatar_pack_view layout. Both inflate overloads inflate the layout and end
 * in bind. bind searches under the root for the five required ids in turn and stops at the first
 * one missing and throws. Otherwise it passes all five views to the private constructor.
 */
package com.km.cutpaste.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

/**
 * Binding for activity_avatar_pack_view: toolbar, avatar grid, save button and the badge with its count.
 */
public final class ActivityAvatarPackViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final FrameLayout layoutBadge;

  @NonNull
  public final RecyclerView recyclerAvatars;

  @NonNull
  public final TextView textBadgeCount;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Only bind calls this, after each of the five lookups has returned a view.
   */
  private ActivityAvatarPackViewBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnSave, @NonNull FrameLayout layoutBadge, @NonNull RecyclerView recyclerAvatars, @NonNull TextView textBadgeCount, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.layoutBadge = layoutBadge;
    this.recyclerAvatars = recyclerAvatars;
    this.textBadgeCount = textBadgeCount;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAvatarPackViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAvatarPackViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false here keeps the return value the layout root; attaching happens below,
    // so bind always receives that root.
    View root = inflater.inflate(R.layout.activity_avatar_pack_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAvatarPackViewBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned just before each lookup, so when a lookup fails and the block is left, id
    // names exactly that view and no later ones are tried.
    missingId: {
      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.layout_badge;
      FrameLayout layoutBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutBadge == null) {
        break missingId;
      }

      id = R.id.recycler_avatars;
      RecyclerView recyclerAvatars = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAvatars == null) {
        break missingId;
      }

      id = R.id.text_badge_count;
      TextView textBadgeCount = ViewBindings.findChildViewById(rootView, id);
      if (textBadgeCount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; otherwise it throws
      // ClassCastException.
      return new ActivityAvatarPackViewBinding((ConstraintLayout) rootView, btnSave, layoutBadge, recyclerAvatars, textBadgeCount, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
