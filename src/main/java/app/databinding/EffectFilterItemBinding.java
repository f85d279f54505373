/*
 * Binds the card layout used for each effect filter list item, giving direct access to its effect
 * image and flip icon. inflate creates the view tree and bind resolves the two children in order,
 * throwing a NullPointerException with the resource name of the first one that is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBindings;

// generated viewbinding from xml file (R.layout.list_item_effect_filter)
public final class EffectFilterItemBinding {
  /**
   * Identical to rootCard; both come from the same rootView.
   */
  private final MaterialCardView root;

  public final MaterialCardView rootCard;

  public final AppCompatImageView effectImageView;

  public final AppCompatImageView ivFlip;

  private EffectFilterItemBinding(MaterialCardView root, MaterialCardView rootCard,
      AppCompatImageView effectImageView, AppCompatImageView ivFlip) {
    this.root = root;
    this.rootCard = rootCard;
    this.effectImageView = effectImageView;
    this.ivFlip = ivFlip;
  }

  @androidx.annotation.NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @androidx.annotation.NonNull
  public static EffectFilterItemBinding bind(@androidx.annotation.NonNull View rootView) {
    // Throws ClassCastException if the root is not a MaterialCardView.
    MaterialCardView rootCard = (MaterialCardView) rootView;

    // Keeps the last id looked up so that the exception message names the child that was missing.
    int id;
    missingId: {
      id = com.km.cutpaste.util.R.id.effect_imageview;
      androidx.appcompat.widget.AppCompatImageView effectImageView = ViewBindings.findChildViewById(rootView, id);
      if (effectImageView == null) {
        break missingId;
      }

      id = com.km.cutpaste.util.R.id.iv_flip;
      androidx.appcompat.widget.AppCompatImageView ivFlip = ViewBindings.findChildViewById(rootView, id);
      if (ivFlip == null) {
        break missingId;
      }

      return new EffectFilterItemBinding((MaterialCardView) rootView, rootCard, effectImageView,
          ivFlip);
    }
    // Only reached by a break, when a lookup has returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new java.lang.NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @androidx.annotation.NonNull
  public static EffectFilterItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added by hand when requested; a null parent with attachToParent
    // true fails at addView.
    View root = inflater.inflate(com.km.cutpaste.util.R.layout.list_item_effect_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
