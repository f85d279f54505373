/*
 * Binds a list_item_shader row: the root MaterialCardView, exposed both through getRoot and as
 * card, plus the iv_shader ShapeableImageView inside it. inflate creates the row and passes it to
 * bind, which fails with a NullPointerException naming iv_shader if that view is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.km.cutpaste.util.R;

@SuppressWarnings("ALL")
public final class ShaderItemBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ShapeableImageView shader;

  private ShaderItemBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView card,
      @NonNull ShapeableImageView shader) {
    this.rootView = rootView;
    this.card = card;
    this.shader = shader;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ShaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.list_item_shader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShaderItemBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup, so a root that is not a MaterialCardView throws
    // ClassCastException before iv_shader is checked; card and rootView are the same object.
    MaterialCardView card = (MaterialCardView) rootView;

    int id;
    missingId: {
      id = R.id.iv_shader;
      ShapeableImageView shader = ViewBindings.findChildViewById(rootView, id);
      if (shader == null) {
        break missingId;
      }

      return new ShaderItemBinding((MaterialCardView) rootView, card, shader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
