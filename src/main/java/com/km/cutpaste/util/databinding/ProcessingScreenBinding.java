/*
 * Holds the views of the processing_screen layout so callers can reach them without searching by
 * id. inflate builds the layout and passes the root to bind, which looks up the five required
 * children and builds the holder only when all of them are present. The holder keeps references
 * only and adds no behaviour of its own.
 */
package com.km.cutpaste.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

/**
 * Binding for processing_screen: progress bar, time remaining and the notify, home and share buttons.
 */
public final class ProcessingScreenBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the given root to
   * ConstraintLayout, so the layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonNotifyMe;

  @NonNull
  public final MaterialButton buttonReturnHome;

  @NonNull
  public final MaterialButton buttonShareApp;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textTimeRemaining;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   */
  private ProcessingScreenBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton buttonNotifyMe, @NonNull MaterialButton buttonReturnHome, @NonNull MaterialButton buttonShareApp, @NonNull ProgressBar progressBar, @NonNull TextView textTimeRemaining) {
    this.rootView = rootView;
    this.buttonNotifyMe = buttonNotifyMe;
    this.buttonReturnHome = buttonReturnHome;
    this.buttonShareApp = buttonShareApp;
    this.progressBar = progressBar;
    this.textTimeRemaining = textTimeRemaining;
  }

  /**
   * The view to hand to setContentView or to add to a container.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters come from the layout alone and
   * nothing is attached.
   */
  @NonNull
  public static ProcessingScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true requires a non-null parent, because the root is added to it by
   * addView.
   */
  @NonNull
  public static ProcessingScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters that suit it; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.processing_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the root's children in a fixed order: notify, home, share, progress bar, then time
   * remaining. The first id that is not found stops the search, and no holder is built.
   */
  @NonNull
  public static ProcessingScreenBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block early keeps in id the id of the view that was missing, which the error
    // message below uses.
    missingId: {
      id = R.id.button_notify_me;
      MaterialButton buttonNotifyMe = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotifyMe == null) {
        break missingId;
      }

      id = R.id.button_return_home;
      MaterialButton buttonReturnHome = ViewBindings.findChildViewById(rootView, id);
      if (buttonReturnHome == null) {
        break missingId;
      }

      id = R.id.button_share_app;
      MaterialButton buttonShareApp = ViewBindings.findChildViewById(rootView, id);
      if (buttonShareApp == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.text_time_remaining;
      TextView textTimeRemaining = ViewBindings.findChildViewById(rootView, id);
      if (textTimeRemaining == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view.
      return new ProcessingScreenBinding((ConstraintLayout) rootView, buttonNotifyMe, buttonReturnHome, buttonShareApp, progressBar, textTimeRemaining);
    }
    // The error names the missing view by its resource name, such as the package, "id/" and
    // button_share_app, not by its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
