/*
 * Binds the card layout of a colour-choice list item and exposes its single shader image view.
 * inflate creates the tree and bind checks that iv_shader exists, throwing a NullPointerException
 * that names it otherwise.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

// generated viewbinding from xml file (R.layout.list_item_choose_color)
public final class ItemChooseColorBinding {
  /**
   * Same object as rootCard, set from the one rootView.
   */
  private final MaterialCardView root;

  public final MaterialCardView rootCard;

  public final AppCompatImageView ivShader;

  private ItemChooseColorBinding(MaterialCardView root, MaterialCardView rootCard,
      AppCompatImageView ivShader) {
    this.root = root;
    this.rootCard = rootCard;
    this.ivShader = ivShader;
  }

  @androidx.annotation.NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @androidx.annotation.NonNull
  public static ItemChooseColorBinding bind(@androidx.annotation.NonNull View rootView) {
    // The cast fails with ClassCastException for any root that is not a MaterialCardView.
    MaterialCardView rootCard = (MaterialCardView) rootView;

    int id;
    missingId: {
      id = com.km.cutpaste.util.R.id.iv_shader;
      androidx.appcompat.widget.AppCompatImageView ivShader = ViewBindings.findChildViewById(rootView, id);
      if (ivShader == null) {
        break missingId;
      }

      return new ItemChooseColorBinding((MaterialCardView) rootView, rootCard, ivShader);
    }
    // Only reached when iv_shader was not found, so id still holds that value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new java.lang.NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @androidx.annotation.NonNull
  public static ItemChooseColorBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached during inflation; addView below attaches it and needs a non-null
    // parent.
    View root = inflater.inflate(com.km.cutpaste.util.R.layout.list_item_choose_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
