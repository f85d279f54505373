/*
 * Supplies the text-art editor pages to a ViewPager, creating a new fragment for each position and
 * reporting the page count given at construction.
 */
package app.texture;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class TextArtPagerAdapter extends FragmentStatePagerAdapter {

    int pageCount;

    public TextArtPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }


    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 4 map to the text format, font, shader, color and font style pages. Any
        // other position returns null, so pageCount must not exceed 5.
        switch (position) {
            case 0:
                return new com.km.cutpaste.textart.TextFormatFragment();
            case 1:
                return new com.km.cutpaste.textart.FontFragment();
            case 2:
                return new ShaderFragment();
            case 3:
                return new com.km.cutpaste.textart.ColorFragment();
            case 4:
                return new com.km.cutpaste.textart.FontStyleFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }
}
