/*
 * Binds the text style toolbar, a ConstraintLayout holding six MaterialButtons and a
 * MaterialButtonToggleGroup, to typed fields. TextPropertiesBinding reaches it through the options
 * id and stores the result under that name. bind resolves each child by id in a fixed order; the
 * first one not found throws NullPointerException, and nothing after it is checked.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.km.cutpaste.util.R;

public final class TextStyleBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnApplyTextStyle;

  @NonNull
  public final MaterialButton btnChangeText;

  @NonNull
  public final MaterialButton btnFont;

  @NonNull
  public final MaterialButton btnShader;

  @NonNull
  public final MaterialButton btnShadow;

  @NonNull
  public final MaterialButton btnTextStyle;

  /**
   * The toggle group is found by its own id, separately from the buttons.
   */
  @NonNull
  public final MaterialButtonToggleGroup toggleGroupDefaultToolbar;

  private TextStyleBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnApplyTextStyle, @NonNull MaterialButton btnChangeText,
      @NonNull MaterialButton btnFont, @NonNull MaterialButton btnShader,
      @NonNull MaterialButton btnShadow, @NonNull MaterialButton btnTextStyle,
      @NonNull MaterialButtonToggleGroup toggleGroupDefaultToolbar) {
    this.rootView = rootView;
    this.btnApplyTextStyle = btnApplyTextStyle;
    this.btnChangeText = btnChangeText;
    this.btnFont = btnFont;
    this.btnShader = btnShader;
    this.btnShadow = btnShadow;
    this.btnTextStyle = btnTextStyle;
    this.toggleGroupDefaultToolbar = toggleGroupDefaultToolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The order is apply-style, change-text, font, shader, shadow, text-style and then the toggle
   * group. For example, if both btn_font and the toggle group are absent, only btn_font is
   * reported.
   */
  @NonNull
  public static TextStyleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one whose lookup failed.
    int id;
    missingId: {
      id = R.id.btn_apply_text_style;
      MaterialButton btnApplyTextStyle = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_apply_text_style);
      if (btnApplyTextStyle == null) {
        break missingId;
      }

      id = R.id.btn_change_text;
      MaterialButton btnChangeText = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_change_text);
      if (btnChangeText == null) {
        break missingId;
      }

      id = R.id.btn_font;
      MaterialButton btnFont = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_font);
      if (btnFont == null) {
        break missingId;
      }

      id = R.id.btn_shader;
      MaterialButton btnShader = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_shader);
      if (btnShader == null) {
        break missingId;
      }

      id = R.id.btn_shadow;
      MaterialButton btnShadow = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_shadow);
      if (btnShadow == null) {
        break missingId;
      }

      id = R.id.btn_text_style;
      MaterialButton btnTextStyle = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.btn_text_style);
      if (btnTextStyle == null) {
        break missingId;
      }

      id = R.id.toggle_group_default_toolbar;
      // bind does not check which, if any, of the buttons above belong to this group.
      MaterialButtonToggleGroup toggleGroupDefaultToolbar = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, R.id.toggle_group_default_toolbar);
      if (toggleGroupDefaultToolbar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all seven lookups succeed. A root of the
      // wrong type therefore gives ClassCastException only for an otherwise complete layout.
      return new TextStyleBinding((ConstraintLayout) rootView, btnApplyTextStyle, btnChangeText,
          btnFont, btnShader, btnShadow, btnTextStyle, toggleGroupDefaultToolbar);
    }
    // The resource name is resolved from the last id set, which is always the one whose lookup
    // just failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
