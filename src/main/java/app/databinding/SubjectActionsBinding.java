/*
 * Wraps a ConstraintLayout root and its four MaterialButton children for applying, removing,
 * replacing and repositioning a subject. bind resolves the four ids in that order and builds the
 * binding only if all are found. Otherwise it throws a NullPointerException carrying the resource
 * name of the first missing id. getRoot returns the root passed to bind.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.km.cutpaste.util.R;

public final class SubjectActionsBinding {
    private final ConstraintLayout rootView;

    public final MaterialButton applyButton;

    public final MaterialButton removeSubjectButton;

    public final MaterialButton replaceSubjectButton;

    public final MaterialButton repositionSubjectButton;

    private SubjectActionsBinding(final ConstraintLayout rootView, final MaterialButton applyButton, final MaterialButton removeSubjectButton, final MaterialButton replaceSubjectButton, final MaterialButton repositionSubjectButton) {
        this.rootView = rootView;
        this.applyButton = applyButton;
        this.removeSubjectButton = removeSubjectButton;
        this.replaceSubjectButton = replaceSubjectButton;
        this.repositionSubjectButton = repositionSubjectButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * A found view whose class is not MaterialButton fails its cast with ClassCastException
     * instead of reaching the missing-view path. A root that is not a ConstraintLayout fails the
     * cast in the return statement, but only after all four lookups succeed.
     */
    public static SubjectActionsBinding bind(final View view) {
        int id;
        missingId: {
            id = R.id.btn_apply;
            final MaterialButton applyButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (applyButton == null) {
                break missingId;
            }
            id = R.id.btn_remove_subject;
            final MaterialButton removeSubjectButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (removeSubjectButton == null) {
                break missingId;
            }
            id = R.id.btn_replace_subject;
            final MaterialButton replaceSubjectButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (replaceSubjectButton == null) {
                break missingId;
            }
            id = R.id.btn_reposition_subject;
            final MaterialButton repositionSubjectButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (repositionSubjectButton == null) {
                break missingId;
            }
            // Reached only after every lookup returned non-null, so all four button fields of the
            // new instance are non-null.
            return new SubjectActionsBinding((ConstraintLayout) view, applyButton, removeSubjectButton, replaceSubjectButton, repositionSubjectButton);
        }
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
