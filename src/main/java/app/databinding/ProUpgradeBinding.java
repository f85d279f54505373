/*
 * Binds the views of an upgrade screen to typed fields under a ConstraintLayout root: a card, a
 * logo, a title row and five text views. bind finds the eight children in a fixed order and hands
 * them to the private constructor. If any is missing, it stops at the first one with a
 * NullPointerException that names it. getRoot exposes the root afterwards.
 */
package app.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.km.cutpaste.util.R;

public final class ProUpgradeBinding {
    private final ConstraintLayout rootView;

    /**
     * Holds the same object as rootView: bind passes the cast root view for both parameters, so
     * there is no separate child lookup for it.
     */
    public final ConstraintLayout container;

    public final CardView freeTrialCard;

    public final AppCompatImageView logoImage;

    public final LinearLayoutCompat titleLayout;

    public final TextView weeklyChargeText;

    public final TextView privacyText;

    public final TextView termsText;

    public final TextView subtitleText;

    public final TextView titleText;

    /**
     * The root appears twice in this constructor, first as rootView and last as container, and
     * bind supplies both from the one view.
     */
    private ProUpgradeBinding(final ConstraintLayout rootView, final CardView freeTrialCard, final AppCompatImageView logoImage, final LinearLayoutCompat titleLayout, final TextView weeklyChargeText, final TextView privacyText, final TextView termsText, final TextView subtitleText, final TextView titleText, final ConstraintLayout container) {
        this.rootView = rootView;
        this.container = container;
        this.freeTrialCard = freeTrialCard;
        this.logoImage = logoImage;
        this.titleLayout = titleLayout;
        this.weeklyChargeText = weeklyChargeText;
        this.privacyText = privacyText;
        this.termsText = termsText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * view must be the screen's own root ConstraintLayout, because children are searched under it
     * and it is cast at the end. The text views are cast only to TextView, so any TextView
     * subclass under those ids is accepted. The other casts require the named class or a subclass
     * of it.
     */
    public static ProUpgradeBinding bind(final View view) {
        int id;
        missingId: {
            id = R.id.btn_free_trial;
            final CardView freeTrialCard = (CardView) ViewBindings.findChildViewById(view, id);
            if (freeTrialCard == null) {
                break missingId;
            }
            id = R.id.iv_logo_pro;
            final AppCompatImageView logoImage = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (logoImage == null) {
                break missingId;
            }
            id = R.id.ll_title_upgrade;
            final LinearLayoutCompat titleLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(view, id);
            if (titleLayout == null) {
                break missingId;
            }
            id = R.id.text_view_weekly_charge;
            final TextView weeklyChargeText = (TextView) ViewBindings.findChildViewById(view, id);
            if (weeklyChargeText == null) {
                break missingId;
            }
            id = R.id.txt_privacy;
            final TextView privacyText = (TextView) ViewBindings.findChildViewById(view, id);
            if (privacyText == null) {
                break missingId;
            }
            id = R.id.txt_terms;
            final TextView termsText = (TextView) ViewBindings.findChildViewById(view, id);
            if (termsText == null) {
                break missingId;
            }
            // Lookups continue in this order, so if both txtpursubtitle and txtpurtitle are
            // absent, the message names txtpursubtitle.
            id = R.id.txtpursubtitle;
            final TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
            if (subtitleText == null) {
                break missingId;
            }
            id = R.id.txtpurtitle;
            final TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
            if (titleText == null) {
                break missingId;
            }
            return new ProUpgradeBinding((ConstraintLayout) view, freeTrialCard, logoImage, titleLayout, weeklyChargeText, privacyText, termsText, subtitleText, titleText, (ConstraintLayout) view);
        }
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
