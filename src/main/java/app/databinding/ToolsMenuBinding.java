/*
 * Exposes the four MaterialButton children of a ConstraintLayout tool menu as final fields, for
 * adding an image, text, texture and tools. bind looks them up in that order and returns a
 * populated instance, or throws a NullPointerException naming the first id not found. getRoot
 * returns the bound root.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

public final class ToolsMenuBinding {
    private final ConstraintLayout rootView;

    public final MaterialButton addImageButton;

    public final MaterialButton textButton;

    public final MaterialButton textureButton;

    public final MaterialButton toolsButton;

    private ToolsMenuBinding(final ConstraintLayout rootView, final MaterialButton addImageButton, final MaterialButton textButton, final MaterialButton textureButton, final MaterialButton toolsButton) {
        this.rootView = rootView;
        this.addImageButton = addImageButton;
        this.textButton = textButton;
        this.textureButton = textureButton;
        this.toolsButton = toolsButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * view is both the search root for findChildViewById and the object cast to ConstraintLayout
     * for rootView, so it must be the menu's own root view.
     */
    public static ToolsMenuBinding bind(final View view) {
        int id;
        missingId: {
            id = R.id.btn_add_image;
            final MaterialButton addImageButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (addImageButton == null) {
                break missingId;
            }
            // OptionPanelBinding also looks up btn_text, there as a LinearLayoutCompat; here the
            // view under this root must be a MaterialButton or the cast throws.
            id = R.id.btn_text;
            final MaterialButton textButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (textButton == null) {
                break missingId;
            }
            id = R.id.btn_texture;
            final MaterialButton textureButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (textureButton == null) {
                break missingId;
            }
            id = R.id.btn_tools;
            final MaterialButton toolsButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (toolsButton == null) {
                break missingId;
            }
            return new ToolsMenuBinding((ConstraintLayout) view, addImageButton, textButton, textureButton, toolsButton);
        }
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
