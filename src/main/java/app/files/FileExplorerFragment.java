/*
 * Browses external storage one directory at a time, listing subdirectories and only mp3 or wav
 * files, with directories first. The current directory lives in currentPath: loadFiles fills it
 * with the storage root when it is null, rebuilds the list and hands it to the adapter. Taps on
 * directories and the up-level row are reported to the FileActionListener, so setListener must be
 * called before any tap, since it is used without a null check. setDirectory touches the up-level
 * row, so it only works after onCreateView has found the views.
 */
package app.files;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audiolist.DrawableIds;
import app.audiolist.FileActionListener;
import app.audiolist.FileItem;
import app.audiolist.FileListAdapter;
import app.audiolist.FileType;
import app.audiolist.IdRes;
import app.audiolist.ItemClickListener;
import app.audiolist.LayoutRes;

public class FileExplorerFragment extends Fragment implements ItemClickListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private FileListAdapter fileAdapter;
    private FileActionListener listener;
    private ConstraintLayout upLevelLayout;
    /**
     * Absolute path of the directory on show; null until the first loadFiles or setDirectory.
     */
    private String currentPath;


    private void setupViews(View view) {
        upLevelLayout = view.findViewById( IdRes.fragmentFilesConstraintLayoutUpLevel );
        recyclerView = view.findViewById(IdRes.recycler_file_explorer);
        emptyView = view.findViewById(IdRes.empty_view);

        // Initialize the adapter
        fileAdapter = new FileListAdapter(getContext());
        fileAdapter.setOnItemClickListener(this);

        // Set up the RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(fileAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.divider));
        recyclerView.addItemDecoration(itemDecoration);

        upLevelLayout.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only reports the current path; this fragment neither changes currentPath nor
                // reloads here.
                listener.onPathRemoved( currentPath );
            }
        });
    }

    /**
     * Orders directories before files, then by size from largest to smallest. For example, with
     * sizes 10 and 20, file2.compareTo(file1) is positive, so the 20 comes first. A null size on
     * either side counts as equal.
     */
    private static int compareFiles(FileItem file1, FileItem file2) {
        if (file1.isDirectory() && !file2.isDirectory()) {
            return -1;
        } else if (!file1.isDirectory() && file2.isDirectory()) {
            return 1;
        } else {
            if (file1.getSize() == null || file2.getSize() == null) {
                return 0;
            } else {
                return file2.getSize().compareTo(file1.getSize());
            }
        }
    }

    public static FileExplorerFragment newInstance(int sectionNumber) {
        FileExplorerFragment fragment = new FileExplorerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads the list for currentPath and switches between the list and the empty view.
     */
    public void loadFiles( ) {
        File parent;
        File rootDirectory = Environment.getExternalStorageDirectory();
        if( currentPath != null ) {
            parent = new File( currentPath );
        } else {
            parent = rootDirectory;
            currentPath = parent.getAbsolutePath();
        }
        List<FileItem> fileList = new ArrayList<>();
        File[] files = parent.listFiles();
        // listFiles gives null for a non-directory or an unreadable one; both cases fall to the
        // else branch.
        if ( parent.isDirectory() && files != null ) {
            for ( File file : files ) {
                if( file.isDirectory() ) {
                    fileList.add(new FileItem( file.getName(), file.getAbsolutePath(), FileType.DIRECTORY));
                } else if( file.getParentFile() != null ){
                    String extension = "";
                    int dotIndex = file.getName().lastIndexOf( '.' );
                    // dotIndex > 0 ignores a leading dot, so ".mp3" gets no extension and is
                    // skipped, while "song.MP3" yields "MP3", which matches without regard to
                    // case.
                    if (dotIndex > 0) {
                        extension = file.getName().substring( dotIndex + 1 );
                    }
                    if( extension.equalsIgnoreCase("mp3") ||
                            extension.equalsIgnoreCase("wav")) {
                        fileList.add(new FileItem(file.getName(), file.getAbsolutePath(), FileType.FILE));
                    }
                }
            }
        } else {
            // When the path can't be listed, the list holds the path itself as a directory entry,
            // so the empty view shows only for a readable directory with no matching entries.
            fileList.add( new FileItem( parent.getName(),
                    parent.getAbsolutePath(),
                    FileType.DIRECTORY ));
        }
        // Sort the list
        Collections.sort(fileList, (o1, o2) -> compareFiles(o1, o2));

        if (fileList.isEmpty()) {
            recyclerView.setVisibility( View.GONE);
            emptyView.setVisibility( View.VISIBLE);
        } else {
            recyclerView.setVisibility( View.VISIBLE);
            emptyView.setVisibility( View.GONE);
        }
        showFiles( fileList );
    }

    /**
     * Stores the path and hides the up-level row when it matches the storage root, ignoring case;
     * it does not reload, so loadFiles must follow for the list to change.
     */
    public void setDirectory( String path ) {
        Log.e("filesfragment", "setDirectory " + path );
        Log.e("filesfragment", "top folder " + Environment.getExternalStorageDirectory().getAbsolutePath() );
        currentPath = path;
        if( path.equalsIgnoreCase( Environment.getExternalStorageDirectory().getAbsolutePath() ) ) {
            upLevelLayout.setVisibility( View.GONE );
        } else {
            upLevelLayout.setVisibility( View.VISIBLE );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragment_files, container, false);
        initViews( rootView );
        // Runs only after initViews, because loadFiles writes to the views and adapter that
        // setupViews creates.
        loadFiles();
        return rootView;
    }

    @Override
    public void onItemClick(FileItem file) {
        Log.e("filesfragment", "onFileClick " + file.getPath() );
        listener.onFileSelected( file );
    }

    @Override
    public void onDirectoryClick(String file ) {
        // The listener hears of the new path before this fragment moves to it and reloads.
        listener.onPathAdded(file);
        currentPath = file;
        loadFiles();
        // Same root test as setDirectory: the up-level row is hidden only at the storage root.
        if( currentPath.equalsIgnoreCase( Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
            upLevelLayout.setVisibility( View.GONE);
        } else {
            upLevelLayout.setVisibility( View.VISIBLE);
        }
    }

    private void initViews(View view) {
        // Initialize views
        setupViews(view);
    }

    private void showFiles(List<FileItem> fileList) {
        fileAdapter.setFileList( fileList );
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setListener( FileActionListener listener ) {
        this.listener = listener;
    }

}
