/*
 * Gives typed access to the three views of the activity_age_consent layout and to its root.
 * Creation goes through inflate, which inflates the layout and delegates to bind, or straight
 * through bind for an existing tree. bind checks btn_back, btn_continue and checkbox_consent in
 * that order and throws on the first one it cannot find.
 */
package com.km.cutpaste.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.km.cutpaste.util.R;

/**
 * Binding for activity_age_consent: the age consent check box, a back button and Continue.
 */
public final class ActivityAgeConsentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final MaterialButton btnContinue;

  @NonNull
  public final MaterialCheckBox checkboxConsent;

  /**
   * Private: instances come only from bind, which has already checked that each view argument is
   * non-null.
   */
  private ActivityAgeConsentBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView btnBack, @NonNull MaterialButton btnContinue, @NonNull MaterialCheckBox checkboxConsent) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnContinue = btnContinue;
    this.checkboxConsent = checkboxConsent;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAgeConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAgeConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the root of the layout instead of parent, while
    // parent, if given, still supplies its layout parameters.
    View root = inflater.inflate(R.layout.activity_age_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAgeConsentBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labelled block skips the remaining lookups and the constructor and lands
    // on the throw, with id still holding the view that was missing.
    missingId: {
      id = R.id.btn_back;
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      MaterialButton btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.checkbox_consent;
      MaterialCheckBox checkboxConsent = ViewBindings.findChildViewById(rootView, id);
      if (checkboxConsent == null) {
        break missingId;
      }

      return new ActivityAgeConsentBinding((ConstraintLayout) rootView, btnBack, btnContinue, checkboxConsent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
