/*
 * Binds the activity_preview layout, exposing its zoomable image, close icon and loading progress
 * bar as typed fields. Both inflate overloads delegate to bind. bind finds the three children by
 * ID under a ConstraintLayout root and fails with the resource name of the first missing one.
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

import com.km.cutpaste.util.R;
import com.jsibbold.zoomage.ZoomageView;

public final class PreviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ZoomageView imageView;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ProgressBar loadProgress;

  private PreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ZoomageView imageView,
      @NonNull AppCompatImageView ivClose, @NonNull ProgressBar loadProgress) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.ivClose = ivClose;
    this.loadProgress = loadProgress;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent may be null only while attachToParent is false; otherwise the addView call below
    // dereferences it.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView;
      // The lookup only confirms that the ID exists and casts the result, so the layout must
      // declare a com.jsibbold.zoomage ZoomageView for this ID.
      ZoomageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.load_progress;
      ProgressBar loadProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadProgress == null) {
        break missingId;
      }

      return new PreviewBinding((ConstraintLayout) rootView, imageView, ivClose, loadProgress);
    }
    // This line is reached only through a break, so id here is always the lookup that returned
    // null. For example, a layout lacking load_progress yields a message ending in that entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
