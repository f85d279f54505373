/*
 * Decides what a tap on a template's download button does by testing conditions in order and
 * acting on the first that holds. The possible actions are: hand over a ready template, route to
 * an upgrade, download directly, show an ad whose callback downloads, or open the downloader
 * screen. The adapter, holder, position and template are captured when the row is bound, and
 * DownloadUpgradeCallback and DownloadProCallback read those same fields back when run.
 */
package app.ui.filters;

import android.app.Activity;
import android.view.View;

import com.km.cutpaste.crazaart.jsonutil.Template;

import app.image.loader.AppPreferences;
import app.ui.filters.TemplateAdapter.TemplateViewHolder;
import ads.AdManager;
import ads.AdPrefs;

class DownloadClickListener implements View.OnClickListener{
    final TemplateAdapter adapter;
    final TemplateViewHolder holder;
    final int position;
    final Template template;

    DownloadClickListener( TemplateAdapter adapter, TemplateViewHolder holder, int position, Template template)
    {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.template = template;
    }

    @Override
    public void onClick(View v) {

        if (adapter.listener != null && holder.template.isReady()) {
            adapter.listener.onTemplateClick(holder.template);
        } else if (holder.template.isSelected() && !adapter.locked && !AdPrefs.isAdFree(adapter.context) && !AdManager.isRewardReady()) {
            if(AppPreferences.getSceneMaker(adapter.context)!=null && AppPreferences.getSceneMaker(adapter.context).equals("freeupgrade")){
                adapter.openProDownloader(position);

            }else if(adapter.clickListener!=null) {
                adapter.clickListener.onUpgradeClick();
            }
        }  else if (holder.template.isSelected() && !adapter.locked && AdPrefs.isAdFree(adapter.context) && !AdManager.isAppOpenReady()) {
            if(AppPreferences.getSceneMaker(adapter.context)!=null && AppPreferences.getSceneMaker(adapter.context).equals("freeupgrade")){
                adapter.openProDownloader(position);

            }else if(adapter.clickListener!=null) {
                adapter.clickListener.onUpgradeClick();
            }
        }else if (adapter.locked) {
            adapter.startDownload(holder, position, template);

        } else if (holder.template.isSelected() && !AdPrefs.isAdFree(adapter.context) && AdManager.isRewardReady()) {
            AdManager.showRewardAd(1, (Activity) adapter.context, new DownloadUpgradeCallback(this));
        } else if (holder.template.isSelected() && AdPrefs.isAdFree(adapter.context) && AdManager.isAppOpenReady()) {
            AdManager.showAppOpenAd(1, (Activity) adapter.context, new DownloadProCallback(this));
        } else {
            // Only unselected templates on an unlocked adapter get here, because every selected
            // case is caught above.
            adapter.openDownloader(position);

        }
    }
}
