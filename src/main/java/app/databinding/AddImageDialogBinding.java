/*
 * Wraps the dialog_add_image layout so callers reach its three buttons and close icon through
 * typed final fields instead of repeated lookups. Both inflate overloads end in bind, and bind can
 * also be given a view inflated elsewhere. It resolves every child by ID, and the constructor only
 * stores the results, so a built instance holds non-null views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

public final class AddImageDialogBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialButton btnCutPhotos;

  @NonNull
  public final MaterialButton btnGallery;

  @NonNull
  public final MaterialButton btnSticker;

  @NonNull
  public final AppCompatImageView ivCloseDialog;

  private AddImageDialogBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialButton btnCutPhotos, @NonNull MaterialButton btnGallery,
      @NonNull MaterialButton btnSticker, @NonNull AppCompatImageView ivCloseDialog) {
    this.rootView = rootView;
    this.btnCutPhotos = btnCutPhotos;
    this.btnGallery = btnGallery;
    this.btnSticker = btnSticker;
    this.ivCloseDialog = ivCloseDialog;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static AddImageDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddImageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply layout parameters. Attaching is
    // done by hand afterwards, so passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_add_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddImageDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each id assignment comes before its lookup, so after a break id holds the first missing ID
    // in this order. The error then names only that one view.
    missingId: {
      id = R.id.btn_cut_photos;
      MaterialButton btnCutPhotos = ViewBindings.findChildViewById(rootView, id);
      if (btnCutPhotos == null) {
        break missingId;
      }

      id = R.id.btn_gallery;
      MaterialButton btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.btn_sticker;
      MaterialButton btnSticker = ViewBindings.findChildViewById(rootView, id);
      if (btnSticker == null) {
        break missingId;
      }

      id = R.id.iv_close_dialog;
      AppCompatImageView ivCloseDialog = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseDialog == null) {
        break missingId;
      }

      // The root must itself be a LinearLayoutCompat. Any other root type fails here with a
      // ClassCastException rather than the missing-view error.
      return new AddImageDialogBinding((LinearLayoutCompat) rootView, btnCutPhotos, btnGallery,
          btnSticker, ivCloseDialog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
