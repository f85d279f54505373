/*
 * Binds the activity_edit_poster layout: eight plain views and four regions wrapped in
 * ToolsBarBinding, SubjectActionsBinding, TextStyleBinding and OverlayPreviewBinding. inflate
 * creates the hierarchy and passes its root to bind. bind checks each ID in turn, calls a nested
 * bind as soon as its container is found, and builds the object only when every lookup succeeds. A
 * missing ID ends binding with a NullPointerException naming that resource.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.km.cutpaste.util.R;
import com.km.postertemplate.StickerViewEditCollage;

@SuppressWarnings("ALL")
public final class EditPosterBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView actionBack;

  @NonNull
  public final AppCompatImageView actionSave;

  /**
   * Typed FrameLayout here, whereas EditPostcardBinding types the same fl_bottom_toolbar ID as
   * LinearLayoutCompat; each binding follows its own layout file, so the two fields are not
   * interchangeable.
   */
  @NonNull
  public final FrameLayout bottomToolbar;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout pasteListLayout;

  @NonNull
  public final LinearLayout progressLayout;

  /**
   * A RelativeLayout child found under the layoutRoot ID, distinct from rootView; getRoot returns
   * the top-level ConstraintLayout, not this field.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final StickerViewEditCollage sticker;

  /**
   * Uses the same toolbar_default ID as EditPostcardBinding but wraps it in ToolsBarBinding
   * instead of OptionPanelBinding.
   */
  @NonNull
  public final ToolsBarBinding defaultToolbar;

  @NonNull
  public final SubjectActionsBinding subjectToolbar;

  @NonNull
  public final TextStyleBinding textEditToolbar;

  @NonNull
  public final OverlayPreviewBinding toolsEditToolbar;

  private EditPosterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView actionBack, @NonNull AppCompatImageView actionSave,
      @NonNull FrameLayout bottomToolbar, @NonNull FrameLayout fragmentContainer,
      @NonNull FrameLayout pasteListLayout, @NonNull LinearLayout progressLayout,
      @NonNull RelativeLayout rootLayout, @NonNull StickerViewEditCollage sticker,
      @NonNull ToolsBarBinding defaultToolbar, @NonNull SubjectActionsBinding subjectToolbar,
      @NonNull TextStyleBinding textEditToolbar, @NonNull OverlayPreviewBinding toolsEditToolbar) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.actionSave = actionSave;
    this.bottomToolbar = bottomToolbar;
    this.fragmentContainer = fragmentContainer;
    this.pasteListLayout = pasteListLayout;
    this.progressLayout = progressLayout;
    this.rootLayout = rootLayout;
    this.sticker = sticker;
    this.defaultToolbar = defaultToolbar;
    this.subjectToolbar = subjectToolbar;
    this.textEditToolbar = textEditToolbar;
    this.toolsEditToolbar = toolsEditToolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditPosterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static EditPosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_edit_poster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPosterBinding bind(@NonNull View rootView) {
    int id;
    // Plain lookups and nested bind calls are interleaved in declaration order, so a failure
    // reports the earliest missing view; for example, a missing action_save is reported even if
    // toolbar_subject is missing too.
    missingId: {
      id = R.id.action_back;
      AppCompatImageView actionBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.action_save;
      AppCompatImageView actionSave = ViewBindings.findChildViewById(rootView, id);
      if (actionSave == null) {
        break missingId;
      }

      id = R.id.fl_bottom_toolbar;
      FrameLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.fragment_container_edit_text;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.layout_paste_list;
      FrameLayout pasteListLayout = ViewBindings.findChildViewById(rootView, id);
      if (pasteListLayout == null) {
        break missingId;
      }

      id = R.id.layout_progress;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.layoutRoot;
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.sticker;
      StickerViewEditCollage sticker = ViewBindings.findChildViewById(rootView, id);
      if (sticker == null) {
        break missingId;
      }

      id = R.id.toolbar_default;
      View defaultToolbar = ViewBindings.findChildViewById(rootView, id);
      if (defaultToolbar == null) {
        break missingId;
      }
      // The nested bind runs on the container just found, before toolbar_subject and the later IDs
      // are checked.
      ToolsBarBinding binding_defaultToolbar = ToolsBarBinding.bind(defaultToolbar);

      id = R.id.toolbar_subject;
      View subjectToolbar = ViewBindings.findChildViewById(rootView, id);
      if (subjectToolbar == null) {
        break missingId;
      }
      SubjectActionsBinding binding_subjectToolbar = SubjectActionsBinding.bind(subjectToolbar);

      id = R.id.toolbar_text_edit;
      View textEditToolbar = ViewBindings.findChildViewById(rootView, id);
      if (textEditToolbar == null) {
        break missingId;
      }
      TextStyleBinding binding_textEditToolbar = TextStyleBinding.bind(textEditToolbar);

      id = R.id.toolbar_tools_edit;
      View toolsEditToolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolsEditToolbar == null) {
        break missingId;
      }
      OverlayPreviewBinding binding_toolsEditToolbar = OverlayPreviewBinding.bind(toolsEditToolbar);

      // Every one of the twelve lookups succeeded; the root must be a ConstraintLayout or this
      // cast throws ClassCastException.
      return new EditPosterBinding((ConstraintLayout) rootView, actionBack, actionSave, bottomToolbar,
          fragmentContainer, pasteListLayout, progressLayout, rootLayout, sticker,
          binding_defaultToolbar, binding_subjectToolbar, binding_textEditToolbar,
          binding_toolsEditToolbar);
    }
    // id holds the ID whose lookup failed, which getResourceName turns into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
