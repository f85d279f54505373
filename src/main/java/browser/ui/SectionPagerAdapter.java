/*
 * Supplies two ViewPager tabs, a PDF list at index 0 and a file explorer at index 1, both built up
 * front and kept in a SparseArray by tab index. Both fragments report back through this adapter:
 * file selections go on to the SelectionListener, and path events track the explorer's current
 * directory. onPathRemoved acts as the back step, moving the explorer to the parent directory and
 * reloading it, or closing the activity when there is no directory or the external storage root is
 * reached. currentPosition, set by getItem and setPrimaryItem, decides which tab's fragment
 * handles that step.
 */
package browser.ui;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.km.audiobrowser.activity.ChooseMediaActivity;

import java.io.File;

import app.audiolist.FileActionListener;
import app.audiolist.FileItem;
import app.audiolist.SelectionListener;
import app.audiolist.StringResIds;
import app.files.FileExplorerFragment;
import app.files.PdfListFragment;
import app.media.MusicPlayer;

/**
 * Page adapter that create and manages fragment for each tab item.
 */
public class SectionPagerAdapter extends FragmentPagerAdapter implements FileActionListener {


    /**
     * Keyed by tab index; instantiateItem overwrites an entry with the fragment the
     * FragmentManager actually hands back.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Order follows the fragment keys: the first title is for the PDF list at 0, the second for
     * the explorer at 1.
     */
    private static final int[] TAB_TITLES = new int[]{
            StringResIds.audio_tab_text_1,
            StringResIds.audio_tab_text_3,
    };
    private final Activity activity;
    /**
     * Stays null until the first onPathAdded; a null value makes onPathRemoved close the activity.
     */
    private String currentDirectory;
    private int currentPosition;
    private SelectionListener listener;

    public SectionPagerAdapter(ChooseMediaActivity activity, FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        this.activity = activity;
        // The index given to newInstance matches the key the fragment is stored under.
        PdfListFragment fragment = PdfListFragment.newInstance(0);
        fragment.setListener(this);
        fragments.put(0, fragment);
        FileExplorerFragment fragment3 = FileExplorerFragment.newInstance(1);
        fragment3.setListener(this);
        fragments.put(1, fragment3);

    }

    public Fragment getFragment(int i) {
        return fragments.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // The superclass may return a fragment already held by the FragmentManager instead of
        // calling getItem, so the map is refreshed to keep getFragment pointing at the instance on
        // screen.
        Fragment fragment = (Fragment) super.instantiateItem(viewGroup, i);
        fragments.put(i, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int i) {
        // setPrimaryItem later replaces this with the visible tab, which onPathRemoved treats as
        // the current tab.
        currentPosition = i;
        return getFragment(i);
    }

    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        super.setPrimaryItem(viewGroup, i, obj);
        currentPosition = i;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        super.destroyItem(viewGroup, i, obj);
    }

    @Override
    public int getCount() {
        // This must not exceed TAB_TITLES.length (2), or getPageTitle throws ArrayIndexOutOfBoundsException.
        return fragments.size();
    }

    @Override
    public void onFileSelected(FileItem fileItem) {
        // The SelectionListener must be set through setListener before any file is selected.
        listener.onItemSelected(fileItem);
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // The page index is used directly as an index into TAB_TITLES.
        return activity.getResources().getString(TAB_TITLES[i]);
    }

    public void setListener(SelectionListener selectionListener) {
        listener = selectionListener;
    }


    @Override
    public void onPathAdded(String path) {
        Log.e("sectionPagerAdapter", "onDirectoryChanged " + path);
        // Only the latest reported path is kept; each call replaces the previous one rather than
        // stacking it.
        currentDirectory = path;
    }

    // Goes one directory up, or closes the activity when there is nowhere left to go.
    @Override
    public void onPathRemoved(String child) {
        // The shared player is released on every back step, before deciding whether to navigate or
        // close.
        MusicPlayer.getInstance(null).release();
        if (currentDirectory == null) {
            // finishActivity(0) ends any activity this one started with request code 0, and the
            // result 0 is Activity.RESULT_CANCELED before finish closes this one.
            activity.finishActivity(0);
            activity.setResult(0);
            activity.finish();
        } else {
            // The comparison ignores case; once the explorer is at the external storage root, back
            // closes the activity instead of climbing higher.
            if (currentDirectory.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                Log.e("adapter", "Don't go below this folder");
                activity.finishActivity(0);
                activity.setResult(0);
                activity.finish();
            } else {
                Fragment fragment = getFragment(currentPosition);


                Log.e("adapter", "onBackButtonPressed :: " + currentDirectory + "  ");
                // Only the explorer tab navigates; on the PDF tab a back step does nothing beyond
                // releasing the player.
                if (fragment instanceof FileExplorerFragment) {
                    if (currentDirectory != null) {
                        // For example "/storage/emulated/0/Music" becomes "/storage/emulated/0";
                        // for a path with no parent getParent returns null, so the next back step
                        // closes the activity.
                        currentDirectory = new File(currentDirectory).getParent();

                        Log.e("adapter", "onBackButtonPressed :: " + currentDirectory + "  ");
                        FileExplorerFragment explorerFragment = (FileExplorerFragment) fragment;
                        explorerFragment.setDirectory(currentDirectory);
                        explorerFragment.loadFiles();
                    }
                }
            }
        }
    }
}
