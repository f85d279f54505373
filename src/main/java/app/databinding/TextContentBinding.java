/*
 * Binds the text-content card, a MaterialCardView root, to next and previous image buttons, a
 * ConstraintLayout Group, a TextInputLayout and a title text view. TextPropertiesBinding calls
 * bind on the view found under tool_text_content. Each child is resolved by id in order, and the
 * first one not found aborts with NullPointerException.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.km.cutpaste.util.R;

public final class TextContentBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatImageView btnNextText;

  @NonNull
  public final AppCompatImageView btnPrevText;

  /**
   * The field is named textGroup, but the id is group_text_navigation.
   */
  @NonNull
  public final Group textGroup;

  @NonNull
  public final TextInputLayout inputTextContent;

  @NonNull
  public final AppCompatTextView titleToolbar;

  private TextContentBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageView btnNextText, @NonNull AppCompatImageView btnPrevText,
      @NonNull Group textGroup, @NonNull TextInputLayout inputTextContent,
      @NonNull AppCompatTextView titleToolbar) {
    this.rootView = rootView;
    this.btnNextText = btnNextText;
    this.btnPrevText = btnPrevText;
    this.textGroup = textGroup;
    this.inputTextContent = inputTextContent;
    this.titleToolbar = titleToolbar;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TextContentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one whose lookup failed.
    int id;
    missingId: {
      id = R.id.btn_next_text;
      AppCompatImageView btnNextText = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.btn_next_text);
      if (btnNextText == null) {
        break missingId;
      }

      id = R.id.btn_prev_text;
      AppCompatImageView btnPrevText = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.btn_prev_text);
      if (btnPrevText == null) {
        break missingId;
      }

      // A Group is a ConstraintLayout helper, yet it is still a child view, so the lookup fails
      // like any other when the id is absent.
      id = R.id.group_text_navigation;
      Group textGroup = (Group) ViewBindings.findChildViewById(rootView, R.id.group_text_navigation);
      if (textGroup == null) {
        break missingId;
      }

      id = R.id.input_text_content;
      // Holds the TextInputLayout wrapper, not the inner edit field; callers reach the field
      // through the wrapper.
      TextInputLayout inputTextContent = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.input_text_content);
      if (inputTextContent == null) {
        break missingId;
      }

      // The field is titleToolbar, but the id is title_toolbar_change_text; keep this mapping in
      // mind when renaming either one.
      id = R.id.title_toolbar_change_text;
      AppCompatTextView titleToolbar = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.title_toolbar_change_text);
      if (titleToolbar == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView only after all five lookups succeed.
      return new TextContentBinding((MaterialCardView) rootView, btnNextText, btnPrevText,
          textGroup, inputTextContent, titleToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
