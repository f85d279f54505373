/*
 * Gives typed access to three MaterialButton children of a ConstraintLayout-rooted overlay bar.
 * bind looks each one up by id and builds the instance only when all three exist; getRoot then
 * returns the bound root.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

public final class OverlayPreviewBinding {
    private final ConstraintLayout rootView;

    public final MaterialButton doneToolsButton;

    public final MaterialButton overlayButton;

    public final MaterialButton previewButton;

    private OverlayPreviewBinding(final ConstraintLayout rootView, final MaterialButton doneToolsButton, final MaterialButton overlayButton, final MaterialButton previewButton) {
        this.rootView = rootView;
        this.doneToolsButton = doneToolsButton;
        this.overlayButton = overlayButton;
        this.previewButton = previewButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run in the order done, overlay, preview. The first one that returns null ends the
     * labeled block, so later ids are never queried and the exception names that first gap. The
     * root cast requires view itself to be a ConstraintLayout.
     */
    public static OverlayPreviewBinding bind(final View view) {
        int id;
        missingId: {
            id = R.id.btn_done_tools;
            final MaterialButton doneToolsButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (doneToolsButton == null) {
                break missingId;
            }
            id = R.id.btn_overlay;
            final MaterialButton overlayButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (overlayButton == null) {
                break missingId;
            }
            id = R.id.btn_preview;
            final MaterialButton previewButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (previewButton == null) {
                break missingId;
            }
            return new OverlayPreviewBinding((ConstraintLayout) view, doneToolsButton, overlayButton, previewButton);
        }
        // The exception type is NullPointerException even though nothing was dereferenced; it
        // carries the resource name of the absent view.
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
