/*
 * DownloadClickListener gives this action to AdManager.showAppOpenAd; when run, it starts the
 * download with the listener's captured holder, position and template.
 */
package app.ui.filters;

import actions.Action;

class DownloadProCallback implements Action {

    final DownloadClickListener clickListener;

    DownloadProCallback(DownloadClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        DownloadClickListener l = clickListener;
        l.adapter.startDownload(l.holder, l.position, l.template);
    }
}
