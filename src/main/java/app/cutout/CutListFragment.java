/*
 * Horizontal strip of saved cut images, ordered by ImageFileComparator, inside a host that must
 * implement CutListListener. On view creation it wires the OK, cancel, paging and add buttons. It
 * then starts a background task that lists the cut directory, stores the sorted list in
 * AppPaths.recentItems and binds a fresh CutPhotoAdapter on the main thread. One Glide
 * RequestManager is shared with the adapter so scrolling can pause and resume its loads. A running
 * load is cancelled when the view is destroyed or the fragment detaches, and reloadImages starts a
 * new one.
 */
package app.cutout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.util.R;

import app.ui.ProcessDialog;
import app.ui.LifecycleUtils;
import media.ImageFile;
import media.ImageFileComparator;
import segmentation.AppPaths;
import segmentation.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class CutListFragment extends Fragment {

    public interface CutListListener {
        void onPhotoPicked(String path);

        void onConfirm();

        void onCancel();

        void onAddCut();
    }

    /**
     * Taken from the host context in onAttach; every button and item tap goes through it.
     */
    private CutListListener listener;
    /**
     * Compared with the absolute vertical delta of each scroll callback. Larger deltas take the
     * imageManager.pauseRequests() branch, and smaller ones call loadImagesIfPermitted().
     */
    private int scrollThreshold = 30;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Created in onCreate and passed to each adapter, so pausing or resuming it here affects the
     * rows' loads.
     */
    private RequestManager imageManager;
    /**
     * Holds the most recently started load so teardown can cancel it.
     */
    private AsyncTask<String, Integer, ArrayList<ImageFile>> loadTask;
    /**
     * Read in onCreateView to decide whether the add-cut button is shown; nothing in this class
     * changes it from true.
     */
    private boolean showAddButton = true;

    public static CutListFragment newInstance() {
        return new CutListFragment();
    }

    private void loadCutImages() {
        // Each call builds a new task, since an AsyncTask instance can run only once.
        loadTask = new AsyncTask<String, Integer, ArrayList<ImageFile>>() {
            ProcessDialog dialog;

            @Override
            protected ArrayList<ImageFile> doInBackground(String... strings) {
                File cutDir = new File(StoragePaths.create(getActivity()).cutDir);
                if (cutDir.exists()) {
                    File[] files = cutDir.listFiles();
                    if (files != null) {
                        // The shared list is replaced only when the listing succeeds. A missing or
                        // unreadable directory returns the previous contents unchanged. A new list
                        // is filled here, so the list a bound adapter reads is never changed.
                        ArrayList<ImageFile> items = new ArrayList<>();
                        for (File f : files) {
                            // Subdirectories are skipped; only plain files become items.
                            if (f.isFile()) {
                                ImageFile imf = new ImageFile();
                                imf.setLastModified(f.lastModified());
                                imf.setPath(f.getAbsolutePath());
                                items.add(imf);
                            }
                        }
                        Collections.sort(items, new ImageFileComparator());
                        AppPaths.recentItems = items;
                    }
                }
                // May return an earlier load's list. onPostExecute skips binding when it is null.
                return AppPaths.recentItems;
            }

            @Override
            protected void onPostExecute(ArrayList<ImageFile> imageFiles) {
                if (imageFiles != null) {
                    showImages(imageFiles);
                }
                // The dialog is dismissed whether or not images were bound.
                if (dialog != null) {
                    dialog.dismiss();
                }
                super.onPostExecute(imageFiles);
            }

            @Override
            protected void onPreExecute() {
                // Created on the main thread before the background work starts, and dismissed in
                // onPostExecute.
                dialog = new ProcessDialog(getActivity());
            }
        }.execute();
    }

    private void loadImagesIfPermitted() {
        // Skips imageManager.resumeRequests() once the fragment is no longer valid, since scroll callbacks can
        // still arrive during teardown.
        if (!LifecycleUtils.isFragmentValid(this)) return;
        imageManager.resumeRequests();
    }

    private void showImages(ArrayList<ImageFile> imageFiles) {
        if (imageFiles != null) {
            // A new adapter is built for each load and replaces the previous one instead of
            // updating it.
            CutPhotoAdapter myAdapter = new CutPhotoAdapter(getContext(), imageManager, imageFiles);
            recyclerView.setAdapter(myAdapter);
            // Set right after setAdapter. Rows are bound on the next layout pass, so they pick up
            // this listener.
            myAdapter.setItemListener(new ItemClickListener() {
                @Override
                public void onItemClick(String filePath) {
                    listener.onPhotoPicked(filePath);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        // The cast runs before super.onAttach, so a host that does not implement CutListListener
        // throws ClassCastException at attach.
        listener = (CutListListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide.with(this) ties these requests to this fragment's lifecycle.
        imageManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_layout_custom_sticker_horizontal_list, container, false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        if (null != recyclerView) {
            Context context = view.getContext();
            // Horizontal and not reversed, so item 0 sits at the start edge.
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
        // Image loading is paused while scrolling fast and resumed otherwise
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
                super.onScrolled(recyclerView1, dx, dy);
                if (Math.abs(dy) > scrollThreshold) {
                    imageManager.pauseRequests();
                } else {
                    loadImagesIfPermitted();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView1, int newState) {
                // Going idle always resumes loading, so requests paused during a fast fling
                // restart once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadImagesIfPermitted();
                }
            }
        });

        TextView textViewOk = (TextView) view.findViewById(R.id.textViewOk);
        TextView textViewCancel = (TextView) view.findViewById(R.id.textViewCancel);

        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
            }
        });
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
            }
        });

        AppCompatImageView backButton = (AppCompatImageView) view.findViewById(R.id.imageViewPrevious);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one item back from the first visible item. For example, if item 5 is first
                // visible, item 4 is brought just into view.
                recyclerView.getLayoutManager().scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
            }
        });

        AppCompatImageView forwardButton = (AppCompatImageView) view.findViewById(R.id.imageViewNext);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one item past the last visible item. For example, if item 7 is last
                // visible, item 8 is brought into view at the end edge.
                recyclerView.getLayoutManager().scrollToPosition(layoutManager.findLastVisibleItemPosition() + 1);
            }
        });
        View addView = view.findViewById(R.id.imageview_add_cut);
        if (showAddButton) {
            addView.setVisibility(View.VISIBLE);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAddCut();
                }
            });
        } else {
            addView.setVisibility(View.GONE);
        }
        // Loading starts only after the RecyclerView and its layout manager exist, because
        // onPostExecute sets the adapter on it.
        loadCutImages();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels only a task still running. cancel(true) also interrupts its thread, and a
        // cancelled task skips onPostExecute.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cancels any task not already cancelled, whatever its status.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDetach();
    }

    public interface ItemClickListener {
        void onItemClick(String filePath);
    }

    /**
     * Starts a fresh load. Call it while the view exists, since the result is bound to
     * recyclerView.
     */
    public void reloadImages() {
        loadCutImages();
    }
}
