/*
 * Binds the activity_edit_profile layout, exposing its collage editor view and its toolbar. Both
 * inflate overloads end in bind. bind looks up the two children by ID, throws a
 * NullPointerException naming the first one absent, and otherwise hands them to the private
 * constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.km.cutpaste.util.R;
import com.km.postertemplate.StickerViewEditCollage;

public final class EditProfileBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StickerViewEditCollage editCollage;

  @NonNull
  public final MaterialToolbar toolbarEditPostcard;

  private EditProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull StickerViewEditCollage editCollage,
      @NonNull MaterialToolbar toolbarEditPostcard) {
    this.rootView = rootView;
    this.editCollage = editCollage;
    this.toolbarEditPostcard = toolbarEditPostcard;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false, and the attachToParent flag is honored by addView
    // afterwards. A null parent combined with true therefore fails there.
    View root = inflater.inflate(R.layout.activity_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditProfileBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup so the code after the block knows which view was absent.
    // edit_collage is checked first, so if both are missing only edit_collage is named.
    missingId: {
      id = R.id.edit_collage;
      StickerViewEditCollage editCollage = ViewBindings.findChildViewById(rootView, id);
      if (editCollage == null) {
        break missingId;
      }

      id = R.id.toolbar_edit_postcard;
      MaterialToolbar toolbarEditPostcard = ViewBindings.findChildViewById(rootView, id);
      if (toolbarEditPostcard == null) {
        break missingId;
      }

      return new EditProfileBinding((ConstraintLayout) rootView, editCollage,
          toolbarEditPostcard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
