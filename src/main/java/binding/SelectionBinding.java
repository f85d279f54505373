/*
 * Keeps typed references to the selection screen's root and its thirteen required children, so
 * callers reach them as fields instead of looking them up. Instances come only from bind, either
 * directly on an existing view or through inflate, which builds the layout first. bind resolves
 * the children in a fixed order and either returns a complete binding or throws naming the first
 * id it could not find, so no field is left null.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

/**
 * Binding for selection: face and body cards (preview, placeholder, gallery and camera buttons), the recent cutouts strip and Continue.
 */
public final class SelectionBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton allCutoutButton;

  @NonNull
  public final MaterialButton bodyCameraButton;

  @NonNull
  public final MaterialButton bodyGalleryButton;

  @NonNull
  public final LinearLayout bodyPlaceholder;

  @NonNull
  public final AppCompatImageView bodyPreview;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final MaterialButton faceCameraButton;

  @NonNull
  public final MaterialButton faceGalleryButton;

  @NonNull
  public final LinearLayout facePlaceholder;

  @NonNull
  public final AppCompatImageView facePreview;

  @NonNull
  public final LinearLayout recentContainer;

  @NonNull
  public final RecyclerView recentList;

  private SelectionBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton allCutoutButton, @NonNull MaterialButton bodyCameraButton, @NonNull MaterialButton bodyGalleryButton, @NonNull LinearLayout bodyPlaceholder, @NonNull AppCompatImageView bodyPreview, @NonNull MaterialButton continueButton, @NonNull TextView emptyText, @NonNull MaterialButton faceCameraButton, @NonNull MaterialButton faceGalleryButton, @NonNull LinearLayout facePlaceholder, @NonNull AppCompatImageView facePreview, @NonNull LinearLayout recentContainer, @NonNull RecyclerView recentList) {
    this.rootView = rootView;
    this.allCutoutButton = allCutoutButton;
    this.bodyCameraButton = bodyCameraButton;
    this.bodyGalleryButton = bodyGalleryButton;
    this.bodyPlaceholder = bodyPlaceholder;
    this.bodyPreview = bodyPreview;
    this.continueButton = continueButton;
    this.emptyText = emptyText;
    this.faceCameraButton = faceCameraButton;
    this.faceGalleryButton = faceGalleryButton;
    this.facePlaceholder = facePlaceholder;
    this.facePreview = facePreview;
    this.recentContainer = recentContainer;
    this.recentList = recentList;
  }

  /**
   * Returns the same view that bind received or that inflate created.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nowhere, so layout parameters declared on the layout's
   * root element are not resolved until the caller adds the view somewhere.
   */
  @NonNull
  public static SelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false even when attaching, so the result is the layout's own root
    // rather than the parent. The parent must be non-null if attachToParent is true, since it
    // receives the view on the next line.
    View root = inflater.inflate(R.layout.selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectionBinding bind(@NonNull View rootView) {
    int id;
    // The successful path returns from inside this labelled block, so the code after it runs only
    // when a lookup breaks out. When that happens, id still holds the view that was missing.
    missingId: {
      // Lookups run in field-name order, so the first absent view is the one reported. For
      // example, if both body_preview and face_preview are missing, the message names
      // body_preview.
      id = R.id.all_cutout_button;
      MaterialButton allCutoutButton = ViewBindings.findChildViewById(rootView, id);
      if (allCutoutButton == null) {
        break missingId;
      }

      id = R.id.body_camera_button;
      MaterialButton bodyCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (bodyCameraButton == null) {
        break missingId;
      }

      id = R.id.body_gallery_button;
      MaterialButton bodyGalleryButton = ViewBindings.findChildViewById(rootView, id);
      if (bodyGalleryButton == null) {
        break missingId;
      }

      id = R.id.body_placeholder;
      LinearLayout bodyPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (bodyPlaceholder == null) {
        break missingId;
      }

      id = R.id.body_preview;
      AppCompatImageView bodyPreview = ViewBindings.findChildViewById(rootView, id);
      if (bodyPreview == null) {
        break missingId;
      }

      id = R.id.continue_button;
      MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.face_camera_button;
      MaterialButton faceCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (faceCameraButton == null) {
        break missingId;
      }

      id = R.id.face_gallery_button;
      MaterialButton faceGalleryButton = ViewBindings.findChildViewById(rootView, id);
      if (faceGalleryButton == null) {
        break missingId;
      }

      id = R.id.face_placeholder;
      LinearLayout facePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (facePlaceholder == null) {
        break missingId;
      }

      id = R.id.face_preview;
      AppCompatImageView facePreview = ViewBindings.findChildViewById(rootView, id);
      if (facePreview == null) {
        break missingId;
      }

      id = R.id.recent_container;
      LinearLayout recentContainer = ViewBindings.findChildViewById(rootView, id);
      if (recentContainer == null) {
        break missingId;
      }

      id = R.id.recent_list;
      RecyclerView recentList = ViewBindings.findChildViewById(rootView, id);
      if (recentList == null) {
        break missingId;
      }

      // Casting rootView assumes the layout's top element is a ConstraintLayout; calling bind on
      // any other view type fails here with ClassCastException.
      return new SelectionBinding((ConstraintLayout) rootView, allCutoutButton, bodyCameraButton, bodyGalleryButton, bodyPlaceholder, bodyPreview, continueButton, emptyText, faceCameraButton, faceGalleryButton, facePlaceholder, facePreview, recentContainer, recentList);
    }
    // The numeric id is converted to its full resource name so the exception says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
