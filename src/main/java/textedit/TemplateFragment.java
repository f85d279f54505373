package textedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.TemplateGridAdapter;
import app.callback.DownloadSelectionListener;
import app.sticker.DownloadTask;

/**
 * One page of cover templates: the free-collage tile and the templates of one category in a
 * two-column grid. A template that is already on the device is reported to the host activity,
 * which must implement DownloadSelectionListener.
 */
public class TemplateFragment extends Fragment {
    private static final String ARG_TEMPLATES = "templates";
    private static final int SPAN_COUNT = 2;

    public static TemplateFragment newInstance(ArrayList<DownloadTask> templates) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle args = new Bundle();
        // A null list (a title without templates) shows only the free-collage tile.
        args.putSerializable(ARG_TEMPLATES, templates != null ? templates : new ArrayList<DownloadTask>());
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<DownloadTask> templates = (ArrayList<DownloadTask>) requireArguments().getSerializable(ARG_TEMPLATES);
        DownloadSelectionListener listener = getActivity() instanceof DownloadSelectionListener
                ? (DownloadSelectionListener) getActivity() : null;
        RecyclerView recyclerView = new RecyclerView(requireContext());
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new TemplateGridAdapter(templates, listener, requireContext()));
        return recyclerView;
    }
}
