/*
 * Binds a ConstraintLayout toolbar holding five MaterialButtons (add image, all text, background,
 * text and tools) to typed final fields. Only bind is provided, so the caller must supply a view
 * that is already inflated. bind checks each button by id in a fixed order and builds the object
 * only when all five are found.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

public final class ToolsBarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAddImage;

  @NonNull
  public final MaterialButton btnAllText;

  @NonNull
  public final MaterialButton btnBg;

  @NonNull
  public final MaterialButton btnText;

  @NonNull
  public final MaterialButton btnTools;

  private ToolsBarBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnAddImage,
      @NonNull MaterialButton btnAllText, @NonNull MaterialButton btnBg,
      @NonNull MaterialButton btnText, @NonNull MaterialButton btnTools) {
    this.rootView = rootView;
    this.btnAddImage = btnAddImage;
    this.btnAllText = btnAllText;
    this.btnBg = btnBg;
    this.btnText = btnText;
    this.btnTools = btnTools;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The order is add-image, all-text, bg, text and then tools. If more than one button is missing,
   * only the first in that order is named; for example, with btn_bg and btn_tools both absent, the
   * message names btn_bg.
   */
  @NonNull
  public static ToolsBarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one whose lookup failed.
    int id;
    missingId: {
      id = R.id.btn_add_image;
      MaterialButton btnAddImage = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_add_image);
      if (btnAddImage == null) {
        break missingId;
      }

      id = R.id.btn_all_text;
      MaterialButton btnAllText = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_all_text);
      if (btnAllText == null) {
        break missingId;
      }

      id = R.id.btn_bg;
      MaterialButton btnBg = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_bg);
      if (btnBg == null) {
        break missingId;
      }

      id = R.id.btn_text;
      MaterialButton btnText = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_text);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.btn_tools;
      MaterialButton btnTools = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_tools);
      if (btnTools == null) {
        break missingId;
      }

      // The root cast comes after the five lookups, so a wrong root type surfaces as
      // ClassCastException only when every button exists.
      return new ToolsBarBinding((ConstraintLayout) rootView, btnAddImage, btnAllText, btnBg,
          btnText, btnTools);
    }
    // getResourceName gives the id in package:type/entry form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
