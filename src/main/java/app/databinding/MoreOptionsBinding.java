/*
 * Wraps the more-options dialog layout, a MaterialCardView holding nine MaterialButtons, so
 * callers can reach each button through a typed final field. A caller can inflate the layout here
 * and then bind it, or pass an existing view straight to bind; both paths end in the same checks.
 * bind looks up the buttons in a fixed order and throws on the first one it cannot find, so a
 * binding object exists only when all nine are present.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.km.cutpaste.util.R;

public final class MoreOptionsBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnAbout;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnPrivacy;

  @NonNull
  public final MaterialButton btnPrivacySettings;

  @NonNull
  public final MaterialButton btnRate;

  @NonNull
  public final MaterialButton btnReportAi;

  @NonNull
  public final MaterialButton btnSetting;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final MaterialButton btnTerms;

  private MoreOptionsBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton btnAbout,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnPrivacy,
      @NonNull MaterialButton btnPrivacySettings, @NonNull MaterialButton btnRate,
      @NonNull MaterialButton btnReportAi, @NonNull MaterialButton btnSetting,
      @NonNull MaterialButton btnShare, @NonNull MaterialButton btnTerms) {
    this.rootView = rootView;
    this.btnAbout = btnAbout;
    this.btnCancel = btnCancel;
    this.btnPrivacy = btnPrivacy;
    this.btnPrivacySettings = btnPrivacySettings;
    this.btnRate = btnRate;
    this.btnReportAi = btnReportAi;
    this.btnSetting = btnSetting;
    this.btnShare = btnShare;
    this.btnTerms = btnTerms;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is neither attached nor given layout params from a
   * parent.
   */
  @NonNull
  public static MoreOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Use this overload when the dialog content must be measured or attached inside an existing
   * ViewGroup.
   */
  @NonNull
  public static MoreOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false and attaches by hand afterwards. When inflate attaches the
    // view itself, it returns the parent instead, so this order keeps the inflated view, not the
    // parent, as the root handed to bind.
    View root = inflater.inflate(R.layout.dialog_more_options_main, parent, false);
    // When attachToParent is true, parent must be non-null; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is attached. If a child is missing, the exception is thrown while
    // the view is already in parent.
    return bind(root);
  }

  /**
   * The first button whose id cannot be found ends the search and becomes the id named in the
   * thrown NullPointerException; the buttons after it are not checked.
   */
  @NonNull
  public static MoreOptionsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one whose lookup failed.
    int id;
    missingId: {
      id = R.id.btn_about;
      MaterialButton btnAbout = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_about);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      MaterialButton btnCancel = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_cancel);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_privacy;
      MaterialButton btnPrivacy = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_privacy);
      if (btnPrivacy == null) {
        break missingId;
      }

      id = R.id.btn_privacy_settings;
      MaterialButton btnPrivacySettings = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_privacy_settings);
      if (btnPrivacySettings == null) {
        break missingId;
      }

      id = R.id.btn_rate;
      MaterialButton btnRate = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_rate);
      if (btnRate == null) {
        break missingId;
      }

      // The id is btn_reportai while the field is btnReportAi; search for the id text when editing
      // the layout file.
      id = R.id.btn_reportai;
      MaterialButton btnReportAi = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_reportai);
      if (btnReportAi == null) {
        break missingId;
      }

      id = R.id.btn_setting;
      MaterialButton btnSetting = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_setting);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.btn_share;
      MaterialButton btnShare = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_share);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btn_terms;
      MaterialButton btnTerms = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_terms);
      if (btnTerms == null) {
        break missingId;
      }

      // The cast to MaterialCardView comes only after all nine lookups succeed, so a root of the
      // wrong type shows up as ClassCastException rather than as a missing-view error.
      return new MoreOptionsBinding((MaterialCardView) rootView, btnAbout, btnCancel, btnPrivacy,
          btnPrivacySettings, btnRate, btnReportAi, btnSetting, btnShare, btnTerms);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
