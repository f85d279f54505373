/*
 * Decides what a tap on a whole template cell does, using the same ordered conditions as the
 * download button. The first matching case either passes a ready template to the adapter's
 * listener, routes to an upgrade, downloads in place, shows an ad, or opens the downloader. The ad
 * paths hand ThumbnailUpgradeCallback or ThumbnailProCallback this listener, whose captured
 * holder, position and template they pass to startDownload.
 */
package app.ui.filters;

import android.app.Activity;
import android.view.View;

import com.km.cutpaste.crazaart.jsonutil.Template;

import app.image.loader.AppPreferences;
import app.ui.filters.TemplateAdapter.TemplateViewHolder;
import ads.AdManager;
import ads.AdPrefs;

class ThumbnailClickListener implements View.OnClickListener{
    final TemplateAdapter adapter;
    final TemplateViewHolder holder;
    final int position;
    final Template template;

    ThumbnailClickListener(TemplateAdapter adapter, TemplateViewHolder holder, int position, Template template)
    {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.template = template;
    }

    @Override
    public void onClick(View v) {
        // Needs both a listener and a ready template; either one missing lets the tap fall
        // through.
        if (adapter.listener != null && holder.template.isReady()) {
            adapter.listener.onTemplateClick(holder.template);
        } else if (holder.template.isSelected() && !adapter.locked && !AdPrefs.isAdFree(adapter.context) && !AdManager.isRewardReady()) {
            if(AppPreferences.getSceneMaker(adapter.context)!=null &&AppPreferences.getSceneMaker(adapter.context).equals("freeupgrade")){
                adapter.openProDownloader(position);

            }else if(adapter.clickListener!=null) {
                adapter.clickListener.onUpgradeClick();
            }
        } else if (holder.template.isSelected() && !adapter.locked && AdPrefs.isAdFree(adapter.context) && !AdManager.isAppOpenReady()) {
            if(AppPreferences.getSceneMaker(adapter.context)!=null &&AppPreferences.getSceneMaker(adapter.context).equals("freeupgrade")){
                adapter.openProDownloader(position);

            }else if(adapter.clickListener!=null) {
                adapter.clickListener.onUpgradeClick();
            }
        } else if (adapter.locked) {
            adapter.startDownload(holder, position, template);
        } else if (holder.template.isSelected() && !AdPrefs.isAdFree(adapter.context) && AdManager.isRewardReady()) {
            AdManager.showRewardAd(1, (Activity) adapter.context, new ThumbnailUpgradeCallback(this));
        } else if (holder.template.isSelected() && AdPrefs.isAdFree(adapter.context) && AdManager.isAppOpenReady()) {
            AdManager.showAppOpenAd(1, (Activity) adapter.context, new ThumbnailProCallback(this));
        } else {
            // Only unselected templates on an unlocked adapter get here.
            adapter.openDownloader(position);
        }
    }
}
