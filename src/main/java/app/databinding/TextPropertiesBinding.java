/*
 * Top-level binding for the text properties screen. The ConstraintLayout root holds a close
 * button, a Barrier, a TextArtView preview and six included panels, each kept as its own binding:
 * TextStyleBinding, two ToolTabsBinding instances, ShadowToolBinding, TextContentBinding and
 * TransformationToolBinding. inflate builds the layout and passes it to bind. bind looks up each
 * child in order, hands each included panel to that panel's own bind, and assembles the object
 * only when every level below has bound. A missing id at any depth aborts the whole bind with
 * NullPointerException.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.km.cutpaste.util.R;
import com.km.postertemplate.TextArtView;

public final class TextPropertiesBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView actionCloseTextEdit;

  @NonNull
  public final Barrier toolsBarrier;

  /**
   * The same object as the root, exposed under a second name; it is not a separate child.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * A nested binding for the view found under the options id, not the raw view.
   */
  @NonNull
  public final TextStyleBinding options;

  @NonNull
  public final TextArtView previewTextArtView;

  @NonNull
  public final ToolTabsBinding toolColors;

  @NonNull
  public final ToolTabsBinding toolFonts;

  @NonNull
  public final ShadowToolBinding toolShadow;

  @NonNull
  public final TextContentBinding toolTextContent;

  @NonNull
  public final TransformationToolBinding toolTransformation;

  private TextPropertiesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView actionCloseTextEdit, @NonNull Barrier toolsBarrier,
      @NonNull ConstraintLayout container, @NonNull TextStyleBinding options,
      @NonNull TextArtView previewTextArtView, @NonNull ToolTabsBinding toolColors,
      @NonNull ToolTabsBinding toolFonts, @NonNull ShadowToolBinding toolShadow,
      @NonNull TextContentBinding toolTextContent,
      @NonNull TransformationToolBinding toolTransformation) {
    this.rootView = rootView;
    this.actionCloseTextEdit = actionCloseTextEdit;
    this.toolsBarrier = toolsBarrier;
    this.container = container;
    this.options = options;
    this.previewTextArtView = previewTextArtView;
    this.toolColors = toolColors;
    this.toolFonts = toolFonts;
    this.toolShadow = toolShadow;
    this.toolTextContent = toolTextContent;
    this.toolTransformation = toolTransformation;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no single-argument overload here, so callers always choose parent and attachToParent
   * explicitly.
   */
  @NonNull
  public static TextPropertiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches afterwards, so bind receives the
    // inflated root and not the parent. If attachToParent is true and parent is null, addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_text_properties_poster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextPropertiesBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; id holds the one whose lookup failed.
    int id;
    missingId: {
      id = R.id.action_close_text_edit;
      AppCompatImageView actionCloseTextEdit = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.action_close_text_edit);
      if (actionCloseTextEdit == null) {
        break missingId;
      }

      id = R.id.barrier_tools;
      Barrier toolsBarrier = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier_tools);
      if (toolsBarrier == null) {
        break missingId;
      }

      // container is the root itself, taken without an id lookup, so it can never be missing. Its
      // ClassCastException, if the root is the wrong type, happens here before options is looked
      // up.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.options;
      View optionsContainer = ViewBindings.findChildViewById(rootView, R.id.options);
      if (optionsContainer == null) {
        break missingId;
      }
      // The raw view is held in optionsContainer, so the options name can go to the nested
      // binding.
      TextStyleBinding options = TextStyleBinding.bind(optionsContainer);

      id = R.id.preview_text_art_view;
      TextArtView previewTextArtView = (TextArtView) ViewBindings.findChildViewById(rootView, R.id.preview_text_art_view);
      if (previewTextArtView == null) {
        break missingId;
      }

      id = R.id.tool_colors;
      View toolColors = ViewBindings.findChildViewById(rootView, R.id.tool_colors);
      if (toolColors == null) {
        break missingId;
      }
      // tool_colors and tool_fonts are both bound with ToolTabsBinding, which gives two separate
      // instances over different subtrees.
      ToolTabsBinding binding_toolColors = ToolTabsBinding.bind(toolColors);

      id = R.id.tool_fonts;
      View toolFonts = ViewBindings.findChildViewById(rootView, R.id.tool_fonts);
      if (toolFonts == null) {
        break missingId;
      }
      ToolTabsBinding binding_toolFonts = ToolTabsBinding.bind(toolFonts);

      id = R.id.tool_shadow;
      View toolShadow = ViewBindings.findChildViewById(rootView, R.id.tool_shadow);
      if (toolShadow == null) {
        break missingId;
      }
      // ShadowToolBinding.bind in turn binds its height tab, so a missing height slider also
      // aborts the bind here, reporting the nested id.
      ShadowToolBinding binding_toolShadow = ShadowToolBinding.bind(toolShadow);

      id = R.id.tool_text_content;
      View toolTextContent = ViewBindings.findChildViewById(rootView, R.id.tool_text_content);
      if (toolTextContent == null) {
        break missingId;
      }
      TextContentBinding binding_toolTextContent = TextContentBinding.bind(toolTextContent);

      id = R.id.tool_transformation;
      View toolTransformation = ViewBindings.findChildViewById(rootView, R.id.tool_transformation);
      if (toolTransformation == null) {
        break missingId;
      }
      // TransformationToolBinding.bind in turn binds its skew tab, so this is the deepest point
      // where a missing id can still end the bind.
      TransformationToolBinding binding_toolTransformation = TransformationToolBinding.bind(toolTransformation);

      // rootView appears twice in the result, once as the private root and once as container.
      return new TextPropertiesBinding((ConstraintLayout) rootView, actionCloseTextEdit,
          toolsBarrier, container, options, previewTextArtView, binding_toolColors,
          binding_toolFonts, binding_toolShadow, binding_toolTextContent,
          binding_toolTransformation);
    }
    // When the failure comes from this level, only the top-level id is named; nested failures have
    // already thrown from inside their own bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
