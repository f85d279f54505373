/*
 * ThumbnailClickListener gives this action to AdManager.showRewardAd; running it downloads the
 * captured template at the captured position into the captured holder.
 */
package app.ui.filters;

import actions.Action;

class ThumbnailUpgradeCallback implements Action {

    final ThumbnailClickListener clickListener;

    ThumbnailUpgradeCallback(ThumbnailClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        ThumbnailClickListener l = clickListener;
        l.adapter.startDownload(l.holder, l.position, l.template);
    }
}
