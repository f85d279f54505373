/*
 * Holds typed references to the nine views of a panel with a ConstraintLayout root: three option
 * groups, each with a LinearLayoutCompat button, a ShapeableImageView and an AppCompatTextView.
 * The static bind method is the only way to get an instance. It looks up every child by resource
 * id in a fixed order, then either passes all nine to the private constructor or throws on the
 * first id it cannot find. Callers reach the views through the public final fields, which are set
 * once and never change.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.km.cutpaste.util.R;

public final class OptionPanelBinding {
    /**
     * Set to the view passed to bind, cast to ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final LinearLayoutCompat filterButton;

    public final LinearLayoutCompat frameButton;

    public final ShapeableImageView frameOptionImage;

    public final ShapeableImageView textOptionImage;

    public final AppCompatTextView textOptionText;

    public final ShapeableImageView filterOptionImage;

    public final LinearLayoutCompat textOptionButton;

    public final AppCompatTextView filterOptionText;

    public final AppCompatTextView frameOptionText;

    /**
     * Parameters arrive in the order bind finds the views, which differs from the field
     * declaration order; each one is stored in the field of the same name.
     */
    private OptionPanelBinding(final ConstraintLayout rootView, final LinearLayoutCompat filterButton, final LinearLayoutCompat frameButton, final LinearLayoutCompat textOptionButton, final ShapeableImageView filterOptionImage, final ShapeableImageView frameOptionImage, final ShapeableImageView textOptionImage, final AppCompatTextView filterOptionText, final AppCompatTextView frameOptionText, final AppCompatTextView textOptionText) {
        this.rootView = rootView;
        this.filterButton = filterButton;
        this.frameButton = frameButton;
        this.textOptionButton = textOptionButton;
        this.filterOptionImage = filterOptionImage;
        this.frameOptionImage = frameOptionImage;
        this.textOptionImage = textOptionImage;
        this.filterOptionText = filterOptionText;
        this.frameOptionText = frameOptionText;
        this.textOptionText = textOptionText;
    }

    /**
     * view must be the panel's own root: findChildViewById searches beneath it, and the final cast
     * to ConstraintLayout throws ClassCastException for any other root type. A found view of the
     * wrong class also fails its cast with ClassCastException rather than reaching the
     * missing-view error.
     */
    public static OptionPanelBinding bind(final View view) {
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the id just
        // tried, so the code after the block reports exactly the first missing view; when all nine
        // are found, the return inside the block is reached and the error path is skipped.
        missingId: {
            id = R.id.btn_filter;
            final LinearLayoutCompat filterButton = (LinearLayoutCompat) ViewBindings.findChildViewById(view, id);
            if (filterButton == null) {
                break missingId;
            }
            id = R.id.btn_frame;
            final LinearLayoutCompat frameButton = (LinearLayoutCompat) ViewBindings.findChildViewById(view, id);
            if (frameButton == null) {
                break missingId;
            }
            // Here btn_text is cast to LinearLayoutCompat, while ToolsMenuBinding casts the same
            // id to MaterialButton; each cast holds only in the layout its own binding is bound
            // to.
            id = R.id.btn_text;
            final LinearLayoutCompat textOptionButton = (LinearLayoutCompat) ViewBindings.findChildViewById(view, id);
            if (textOptionButton == null) {
                break missingId;
            }
            id = R.id.iv_filter_option;
            final ShapeableImageView filterOptionImage = (ShapeableImageView) ViewBindings.findChildViewById(view, id);
            if (filterOptionImage == null) {
                break missingId;
            }
            id = R.id.iv_frame_option;
            final ShapeableImageView frameOptionImage = (ShapeableImageView) ViewBindings.findChildViewById(view, id);
            if (frameOptionImage == null) {
                break missingId;
            }
            id = R.id.iv_text_option;
            final ShapeableImageView textOptionImage = (ShapeableImageView) ViewBindings.findChildViewById(view, id);
            if (textOptionImage == null) {
                break missingId;
            }
            id = R.id.tv_filter_option;
            final AppCompatTextView filterOptionText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
            if (filterOptionText == null) {
                break missingId;
            }
            id = R.id.tv_frame_option;
            final AppCompatTextView frameOptionText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
            if (frameOptionText == null) {
                break missingId;
            }
            id = R.id.tv_text_option;
            final AppCompatTextView textOptionText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
            if (textOptionText == null) {
                break missingId;
            }
            return new OptionPanelBinding((ConstraintLayout) view, filterButton, frameButton, textOptionButton, filterOptionImage, frameOptionImage, textOptionImage, filterOptionText, frameOptionText, textOptionText);
        }
        // getResourceName turns the numeric id into its full package:type/entry name, so the
        // message names the view instead of printing a number.
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
