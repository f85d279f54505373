/*
 * Binds a manage_cut_list_item row: a ConstraintLayout root holding the iv_check image view and
 * the iv_photo ShapeableImageView. The inflate overload that takes a parent is the only one
 * offered, and it passes the new root to bind, which fails with a NullPointerException naming the
 * first missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.km.cutpaste.util.R;

@SuppressWarnings("ALL")
public final class ManageCutListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView check;

  @NonNull
  public final ShapeableImageView photo;

  private ManageCutListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView check, @NonNull ShapeableImageView photo) {
    this.rootView = rootView;
    this.check = check;
    this.photo = photo;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static ManageCutListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.manage_cut_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageCutListItemBinding bind(@NonNull View rootView) {
    // iv_check is looked up before iv_photo, so if both are missing only iv_check is reported.
    int id;
    missingId: {
      id = R.id.iv_check;
      AppCompatImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      ShapeableImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      // Both lookups succeeded; the root must be a ConstraintLayout or this cast throws
      // ClassCastException.
      return new ManageCutListItemBinding((ConstraintLayout) rootView, check, photo);
    }
    // id holds the ID of the failed lookup at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
