/*
 * Gives typed access to the six views of the my_avatar layout and to its root. Callers build it
 * with inflate, which inflates the layout, optionally attaches it and delegates to bind, or with
 * bind on a tree already inflated. bind searches under the root for each required id in a fixed
 * order and throws on the first one missing, so a binding always holds all six views.
 */
package com.km.cutpaste.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

/**
 * Binding for my_avatar: toolbar, list of avatar jobs, the empty state with its create button, a spinner and a create button.
 */
public final class MyAvatarBinding {
  /**
   * The view given to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonCreateFirst;

  @NonNull
  public final MaterialButton buttonCreateNew;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final RecyclerView recyclerAvatars;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Only bind calls this, after each of the six lookups has returned a view.
   */
  private MyAvatarBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton buttonCreateFirst, @NonNull MaterialButton buttonCreateNew, @NonNull LinearLayout layoutEmpty, @NonNull ProgressBar progressLoading, @NonNull RecyclerView recyclerAvatars, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonCreateFirst = buttonCreateFirst;
    this.buttonCreateNew = buttonCreateNew;
    this.layoutEmpty = layoutEmpty;
    this.progressLoading = progressLoading;
    this.recyclerAvatars = recyclerAvatars;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root stays unattached and gets no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the layout root rather than parent; the next lines attach
    // it by hand, so bind always gets the root.
    View root = inflater.inflate(R.layout.my_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAvatarBinding bind(@NonNull View rootView) {
    int id;
    // id is stored before each lookup, so leaving the block through a break keeps the id of the
    // first missing view and skips every lookup after it.
    missingId: {
      id = R.id.button_create_first;
      MaterialButton buttonCreateFirst = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreateFirst == null) {
        break missingId;
      }

      id = R.id.button_create_new;
      MaterialButton buttonCreateNew = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreateNew == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.recycler_avatars;
      RecyclerView recyclerAvatars = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAvatars == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast requires the layout root to be a
      // ConstraintLayout.
      return new MyAvatarBinding((ConstraintLayout) rootView, buttonCreateFirst, buttonCreateNew, layoutEmpty, progressLoading, recyclerAvatars, toolbar);
    }
    // getResourceName turns the id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
