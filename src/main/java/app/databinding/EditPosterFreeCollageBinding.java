/*
 * Binds the activity_edit_poster_free_collage layout: eight plain views plus three included
 * sub-layouts, each exposed through its own binding type. Both inflate overloads funnel into bind.
 * bind finds each view by ID under the root, wraps the three included views by calling their
 * bindings' bind methods, and passes everything to a constructor that only stores it. A missing
 * child stops construction and is reported by resource name, so a returned instance has all eleven
 * members set.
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

public final class EditPosterFreeCollageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView actionBack;

  @NonNull
  public final AppCompatImageView actionSave;

  @NonNull
  public final FrameLayout flBottomToolbar;

  @NonNull
  public final FrameLayout fragmentContainerEditText;

  @NonNull
  public final FrameLayout layoutPasteList;

  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final RelativeLayout layoutRoot;

  @NonNull
  public final StickerViewEditCollage sticker;

  /**
   * Nested binding over the view with ID toolbar_default, built in bind by ToolsMenuBinding.bind.
   * Reach that sub-layout's children through this object rather than searching the root again.
   */
  @NonNull
  public final ToolsMenuBinding toolbarDefault;

  @NonNull
  public final TextStyleBinding toolbarTextEdit;

  @NonNull
  public final OverlayPreviewBinding toolbarToolsEdit;

  private EditPosterFreeCollageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView actionBack, @NonNull AppCompatImageView actionSave,
      @NonNull FrameLayout flBottomToolbar, @NonNull FrameLayout fragmentContainerEditText,
      @NonNull FrameLayout layoutPasteList, @NonNull LinearLayout layoutProgress,
      @NonNull RelativeLayout layoutRoot, @NonNull StickerViewEditCollage sticker,
      @NonNull ToolsMenuBinding toolbarDefault, @NonNull TextStyleBinding toolbarTextEdit,
      @NonNull OverlayPreviewBinding toolbarToolsEdit) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.actionSave = actionSave;
    this.flBottomToolbar = flBottomToolbar;
    this.fragmentContainerEditText = fragmentContainerEditText;
    this.layoutPasteList = layoutPasteList;
    this.layoutProgress = layoutProgress;
    this.layoutRoot = layoutRoot;
    this.sticker = sticker;
    this.toolbarDefault = toolbarDefault;
    this.toolbarTextEdit = toolbarTextEdit;
    this.toolbarToolsEdit = toolbarToolsEdit;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditPosterFreeCollageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditPosterFreeCollageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attachToParent false so that it returns the root, not the parent, while
    // parent still supplies layout parameters. The manual addView below then performs the attach,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_edit_poster_free_collage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPosterFreeCollageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, and each one assigns id first. Breaking out of this labeled
    // block leaves id at the first absent view. For example, if fl_bottom_toolbar is missing, the
    // two action icons have already matched and the message names fl_bottom_toolbar.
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
      FrameLayout flBottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (flBottomToolbar == null) {
        break missingId;
      }

      id = R.id.fragment_container_edit_text;
      FrameLayout fragmentContainerEditText = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerEditText == null) {
        break missingId;
      }

      id = R.id.layout_paste_list;
      FrameLayout layoutPasteList = ViewBindings.findChildViewById(rootView, id);
      if (layoutPasteList == null) {
        break missingId;
      }

      id = R.id.layout_progress;
      LinearLayout layoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.layoutRoot;
      RelativeLayout layoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (layoutRoot == null) {
        break missingId;
      }

      id = R.id.sticker;
      // The generic lookup casts to the declared type at this assignment. A view with this ID that
      // is not a StickerViewEditCollage therefore fails with ClassCastException instead of the
      // missing-view error.
      StickerViewEditCollage sticker = ViewBindings.findChildViewById(rootView, id);
      if (sticker == null) {
        break missingId;
      }

      id = R.id.toolbar_default;
      // Included layouts are found as a plain View first. Only after the null check is the view
      // handed to the nested binding, so a missing include is reported under this ID.
      View toolbarDefault = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDefault == null) {
        break missingId;
      }
      ToolsMenuBinding binding_toolbarDefault = ToolsMenuBinding.bind(toolbarDefault);

      id = R.id.toolbar_text_edit;
      View toolbarTextEdit = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTextEdit == null) {
        break missingId;
      }
      TextStyleBinding binding_toolbarTextEdit = TextStyleBinding.bind(toolbarTextEdit);

      id = R.id.toolbar_tools_edit;
      View toolbarToolsEdit = ViewBindings.findChildViewById(rootView, id);
      if (toolbarToolsEdit == null) {
        break missingId;
      }
      OverlayPreviewBinding binding_toolbarToolsEdit = OverlayPreviewBinding.bind(toolbarToolsEdit);

      // Casting the root to ConstraintLayout comes last, after every child was found, so a wrong
      // root type is only detected once all IDs resolve.
      return new EditPosterFreeCollageBinding((ConstraintLayout) rootView, actionBack, actionSave,
          flBottomToolbar, fragmentContainerEditText, layoutPasteList, layoutProgress, layoutRoot,
          sticker, binding_toolbarDefault, binding_toolbarTextEdit, binding_toolbarToolsEdit);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the exception text
    // identifies the missing view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
