/*
 * Holds the views of the purchase_avatar_pack layout, the screen where one of two option cards is
 * chosen and bought. inflate builds the layout and passes its root to bind, which finds each of
 * the nine required children by id. If any child is missing, bind throws an error that names it,
 * so a holder is never only partly filled. Code that uses the holder reads the public fields
 * directly and gets the top view from getRoot.
 */
package com.km.cutpaste.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.km.cutpaste.util.R;

/**
 * Binding for purchase_avatar_pack: two checkable option cards with radio icon and price, the pro discount note, back and purchase.
 */
public final class PurchaseAvatarPackBinding {
  /**
   * Top view of the layout; bind casts it to ConstraintLayout, so a layout whose root is of
   * another type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView buttonBack;

  @NonNull
  public final MaterialButton buttonPurchase;

  @NonNull
  public final MaterialCardView cardOptionOne;

  @NonNull
  public final MaterialCardView cardOptionTwo;

  @NonNull
  public final LinearLayout layoutProDiscount;

  @NonNull
  public final AppCompatImageView radioOptionOne;

  @NonNull
  public final AppCompatImageView radioOptionTwo;

  @NonNull
  public final TextView textPriceOptionOne;

  @NonNull
  public final TextView textPriceOptionTwo;

  /**
   * Only bind calls this, after every lookup has returned a view, so no field is ever null.
   */
  private PurchaseAvatarPackBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView buttonBack, @NonNull MaterialButton buttonPurchase, @NonNull MaterialCardView cardOptionOne, @NonNull MaterialCardView cardOptionTwo, @NonNull LinearLayout layoutProDiscount, @NonNull AppCompatImageView radioOptionOne, @NonNull AppCompatImageView radioOptionTwo, @NonNull TextView textPriceOptionOne, @NonNull TextView textPriceOptionTwo) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonPurchase = buttonPurchase;
    this.cardOptionOne = cardOptionOne;
    this.cardOptionTwo = cardOptionTwo;
    this.layoutProDiscount = layoutProDiscount;
    this.radioOptionOne = radioOptionOne;
    this.radioOptionTwo = radioOptionTwo;
    this.textPriceOptionOne = textPriceOptionOne;
    this.textPriceOptionTwo = textPriceOptionTwo;
  }

  /**
   * Returns the same root that bind was given; add it to the window or to a container.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root's layout
   * parameters come from the layout itself.
   */
  @NonNull
  public static PurchaseAvatarPackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseAvatarPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with the parent passed only to size the root's layout parameters; passing
    // true here as well would add the root twice.
    View root = inflater.inflate(R.layout.purchase_avatar_pack, parent, false);
    // When this is true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks the children up in this order: back, purchase, card one, card two, discount row, the two
   * radio icons, then the two prices. The first one missing stops the search.
   */
  @NonNull
  public static PurchaseAvatarPackBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labelled block skips building the holder, and id still holds the id that
    // failed.
    missingId: {
      id = R.id.button_back;
      AppCompatImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_purchase;
      MaterialButton buttonPurchase = ViewBindings.findChildViewById(rootView, id);
      if (buttonPurchase == null) {
        break missingId;
      }

      id = R.id.card_option_one;
      MaterialCardView cardOptionOne = ViewBindings.findChildViewById(rootView, id);
      if (cardOptionOne == null) {
        break missingId;
      }

      id = R.id.card_option_two;
      MaterialCardView cardOptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (cardOptionTwo == null) {
        break missingId;
      }

      // The discount row is found as a LinearLayout; a view of another type under this id fails
      // the assignment with a ClassCastException.
      id = R.id.layout_pro_discount;
      LinearLayout layoutProDiscount = ViewBindings.findChildViewById(rootView, id);
      if (layoutProDiscount == null) {
        break missingId;
      }

      id = R.id.radio_option_one;
      AppCompatImageView radioOptionOne = ViewBindings.findChildViewById(rootView, id);
      if (radioOptionOne == null) {
        break missingId;
      }

      id = R.id.radio_option_two;
      AppCompatImageView radioOptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (radioOptionTwo == null) {
        break missingId;
      }

      id = R.id.text_price_option_one;
      TextView textPriceOptionOne = ViewBindings.findChildViewById(rootView, id);
      if (textPriceOptionOne == null) {
        break missingId;
      }

      id = R.id.text_price_option_two;
      TextView textPriceOptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (textPriceOptionTwo == null) {
        break missingId;
      }

      // Runs only when all nine lookups have succeeded.
      return new PurchaseAvatarPackBinding((ConstraintLayout) rootView, buttonBack, buttonPurchase, cardOptionOne, cardOptionTwo, layoutProDiscount, radioOptionOne, radioOptionTwo, textPriceOptionOne, textPriceOptionTwo);
    }
    // Turns the numeric id into its resource name so the error says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
