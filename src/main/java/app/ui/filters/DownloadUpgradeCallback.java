/*
 * DownloadClickListener gives this action to AdManager.showRewardAd; when run, it starts the
 * download with the listener's captured holder, position and template.
 */
package app.ui.filters;

import actions.Action;

class DownloadUpgradeCallback implements Action {

    final DownloadClickListener clickListener;

    DownloadUpgradeCallback(DownloadClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        DownloadClickListener l = clickListener;
        l.adapter.startDownload(l.holder, l.position, l.template);
    }
}
