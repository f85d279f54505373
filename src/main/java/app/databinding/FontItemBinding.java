/*
 * Binds a list_item_font row whose root is itself a MaterialCardView, exposed both through getRoot
 * and as card, plus the txt_font text view inside it. Only the inflate overload that takes a
 * parent is offered.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.km.cutpaste.util.R;

@SuppressWarnings("ALL")
public final class FontItemBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final AppCompatTextView txtFont;

  private FontItemBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView card,
      @NonNull AppCompatTextView txtFont) {
    this.rootView = rootView;
    this.card = card;
    this.txtFont = txtFont;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FontItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false, since addView is called on it
    // otherwise.
    View root = inflater.inflate(R.layout.list_item_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontItemBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root of another type fails with ClassCastException
    // before txt_font is checked; card and rootView end up as the same object.
    MaterialCardView card = (MaterialCardView) rootView;

    int id;
    missingId: {
      id = R.id.txt_font;
      AppCompatTextView txtFont = ViewBindings.findChildViewById(rootView, id);
      if (txtFont == null) {
        break missingId;
      }

      return new FontItemBinding((MaterialCardView) rootView, card, txtFont);
    }
    // Reached only when txt_font is missing under the root; the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
