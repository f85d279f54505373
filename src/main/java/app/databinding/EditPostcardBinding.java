/*
 * Binds the activity_edit_postcard layout into typed references: five plain views plus two
 * regions, each wrapped in its own binding class. The inflate methods create the hierarchy and
 * forward its root to bind. bind looks up each ID in order and hands the toolbar_default and
 * toolbar_text_edit views to OptionPanelBinding.bind and TextStyleBinding.bind, storing the
 * bindings those return instead of the raw views. The first missing ID stops binding with a
 * NullPointerException naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.km.cutpaste.util.R;
import com.km.postertemplate.StickerViewEditCollage;

@SuppressWarnings("ALL")
public final class EditPostcardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StickerViewEditCollage editCollage;

  /**
   * Bound from fl_bottom_toolbar and typed LinearLayoutCompat, so that layout element must be a
   * LinearLayoutCompat or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayoutCompat bottomToolbar;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final RecyclerView recyclerEffect;

  /**
   * Holds a binding rather than a view; the views inside the toolbar_default region are reached
   * through its fields.
   */
  @NonNull
  public final OptionPanelBinding defaultToolbar;

  @NonNull
  public final MaterialToolbar editPostcardToolbar;

  @NonNull
  public final TextStyleBinding textEditToolbar;

  private EditPostcardBinding(@NonNull ConstraintLayout rootView,
      @NonNull StickerViewEditCollage editCollage, @NonNull LinearLayoutCompat bottomToolbar,
      @NonNull FrameLayout fragmentContainer, @NonNull RecyclerView recyclerEffect,
      @NonNull OptionPanelBinding defaultToolbar, @NonNull MaterialToolbar editPostcardToolbar,
      @NonNull TextStyleBinding textEditToolbar) {
    this.rootView = rootView;
    this.editCollage = editCollage;
    this.bottomToolbar = bottomToolbar;
    this.fragmentContainer = fragmentContainer;
    this.recyclerEffect = recyclerEffect;
    this.defaultToolbar = defaultToolbar;
    this.editPostcardToolbar = editPostcardToolbar;
    this.textEditToolbar = textEditToolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditPostcardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since addView is called on it otherwise.
   */
  @NonNull
  public static EditPostcardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_edit_postcard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPostcardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.edit_collage;
      StickerViewEditCollage editCollage = ViewBindings.findChildViewById(rootView, id);
      if (editCollage == null) {
        break missingId;
      }

      id = R.id.fl_bottom_toolbar;
      LinearLayoutCompat bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.fragment_container_edit_text;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.recycler_effect;
      RecyclerView recyclerEffect = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEffect == null) {
        break missingId;
      }

      id = R.id.toolbar_default;
      // Looked up as a plain View because only its binding is kept; the nested bind call runs
      // straight away, before the later IDs are checked, so anything it throws surfaces ahead of a
      // missing toolbar_edit_postcard.
      View defaultToolbar = ViewBindings.findChildViewById(rootView, id);
      if (defaultToolbar == null) {
        break missingId;
      }
      OptionPanelBinding binding_defaultToolbar = OptionPanelBinding.bind(defaultToolbar);

      id = R.id.toolbar_edit_postcard;
      MaterialToolbar editPostcardToolbar = ViewBindings.findChildViewById(rootView, id);
      if (editPostcardToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_text_edit;
      View textEditToolbar = ViewBindings.findChildViewById(rootView, id);
      if (textEditToolbar == null) {
        break missingId;
      }
      TextStyleBinding binding_textEditToolbar = TextStyleBinding.bind(textEditToolbar);

      // All seven lookups succeeded; the root must be a ConstraintLayout or this cast throws
      // ClassCastException.
      return new EditPostcardBinding((ConstraintLayout) rootView, editCollage, bottomToolbar,
          fragmentContainer, recyclerEffect, binding_defaultToolbar, editPostcardToolbar,
          binding_textEditToolbar);
    }
    // id still holds the failed lookup's ID, so the message names the first missing view in lookup
    // order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
