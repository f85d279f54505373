/*
 * Builds one tab page per title, in the order of the titles list. Each page is a TemplateFragment
 * given the task list that the map holds under that title.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.sticker.DownloadTask;
import textedit.TemplateFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplatePagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private HashMap<String,ArrayList<DownloadTask>> templatesByTitle;

    public TemplatePagerAdapter(@NonNull FragmentManager fm, List<String> titles, HashMap<String,ArrayList<DownloadTask>> templatesByTitle) {
        super(fm);
        this.titles = titles;
        this.templatesByTitle = templatesByTitle;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
       // A new fragment is built from the map entry for this page's title. A title missing from
       // the map passes null.
       return TemplateFragment.newInstance(templatesByTitle.get(titles.get(position)));
    }
}
