/*
 * Finds every file ending in ".pdf" under external storage and shows them in a list. An AsyncTask
 * does the work in order: onPreExecute shows a progress dialog on the main thread, doInBackground
 * walks the tree, and onPostExecute dismisses the dialog and hands the results to the adapter. The
 * adapter reports a tapped document back through onLoaded, which wraps it in a FileItem for the
 * FileActionListener.
 */
package app.files;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audiolist.DrawableIds;
import app.audiolist.FileActionListener;
import app.audiolist.FileItem;
import app.audiolist.FileType;
import app.audiolist.IdRes;
import app.audiolist.LayoutRes;
import app.listener.LoadCallback;
import model.RequestResult;
import browser.ui.DocAdapter;

public class PdfListFragment extends Fragment implements LoadCallback {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private DocAdapter adapter;
    private FileActionListener listener;
    /**
     * Empty list given to the adapter at creation; the scan results come in later through setDocs
     * as a new list.
     */
    ArrayList<RequestResult> pdfFiles = new ArrayList<>();


    /**
     * Depth-first walk that appends to pdfFileList in place. The match is case-sensitive, so
     * "a.pdf" is added and "A.PDF" is not. A dir that is not a directory adds nothing.
     */
    private void collectPdfFiles(File dir, List<RequestResult> pdfFileList) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // unreadable directories list as null
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (child.isFile() && child.getName().endsWith(".pdf")) {
                    // this is a pdf file, add to the list
                    RequestResult pdfFile = new RequestResult();
                    pdfFile.setName(child.getName());
                    pdfFile.setPath(child.getAbsolutePath());
                    // The file name serves as both name and title.
                    pdfFile.setTitle(child.getName());
                    pdfFileList.add(pdfFile);
                } else if (child.isDirectory()) {
                    // recursively call the function on the subdirectory
                    collectPdfFiles(child, pdfFileList);
                }
            }
        }
    }

    public static PdfListFragment newInstance(int sectionNumber) {
        PdfListFragment fragment = new PdfListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragment_doc_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById( IdRes.recycler_doc_list);
        // The adapter calls back onLoaded on this fragment when a document is chosen.
        adapter = new DocAdapter(pdfFiles, getContext());
        adapter.setListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.divider));
        recyclerView.addItemDecoration(itemDecoration);

        PdfListFragment.PdfScanTask pdfScanTask = new PdfListFragment.PdfScanTask();
        // A new scan starts on every onCreateView, so recreating the view walks the whole tree
        // again.
        pdfScanTask.execute();
        return rootView;
    }

    @Override
    public void onLoaded(final RequestResult doc) {
        FileItem fileItem = new FileItem( doc.getName(), doc.getPath(), FileType.FILE );
        fileItem.setPath( doc.getPath() );
        if( listener != null ) {
            listener.onFileSelected( fileItem );
        }
    }


    private class PdfScanTask extends AsyncTask<Void, String, ArrayList<RequestResult>> {
        @Override
        protected ArrayList<RequestResult> doInBackground(Void... voids) {
            // This local list shadows the field of the same name; it is the one that reaches the
            // adapter.
            ArrayList<RequestResult> pdfFiles = new ArrayList<>();
            File root = Environment.getExternalStorageDirectory();
            collectPdfFiles(root, pdfFiles);
            return pdfFiles;
        }

        @Override
        protected void onPostExecute(ArrayList<RequestResult> pdfFiles) {
            super.onPostExecute(pdfFiles);
            // Runs on the main thread after doInBackground. The dialog is absent when
            // onPreExecute did not create it.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Clearing the field lets the next scan build a new dialog instead of reusing this
            // one.
            progressDialog = null;

            adapter.setDocs( pdfFiles );
            // setDocs alone is not relied on to redraw, so the full refresh follows it.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show progress dialog
            if( !getActivity().isFinishing() ) {
                // An existing dialog is reused, so setup runs only once per dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage( "Please wait...");
                    progressDialog.setIndeterminate(false);
                    // Not cancelable, so the user cannot dismiss it while the scan runs.
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }
        }
    }


    public void setListener( FileActionListener listener ) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }
}
