/*
 * ThumbnailClickListener gives this action to AdManager.showAppOpenAd; running it downloads the
 * captured template at the captured position into the captured holder.
 */
package app.ui.filters;

import actions.Action;

class ThumbnailProCallback implements Action {

    final ThumbnailClickListener clickListener;

    ThumbnailProCallback(ThumbnailClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        ThumbnailClickListener l = clickListener;
        l.adapter.startDownload(l.holder, l.position, l.template);
    }
}
