/*
 * Shows a list of RequestResult entries as title rows in a RecyclerView and passes the tapped
 * row's RequestResult to a LoadCallback. onCreateViewHolder inflates a row, DocViewHolder looks up
 * its title and parent views once, and onBindViewHolder fills them for each position. setDocs
 * swaps the whole backing list and redraws.
 */
package browser.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.audiolist.IdRes;
import app.audiolist.LayoutRes;
import app.listener.LoadCallback;
import model.RequestResult;

public class DocAdapter extends RecyclerView.Adapter<DocAdapter.DocViewHolder> {
    /**
     * May be null: getItemCount then reports zero, so onBindViewHolder is never asked to index
     * into it.
     */
    private ArrayList<RequestResult> docs;
    /**
     * Has to be set through setListener before any row is tapped, since onItemClick calls it
     * directly.
     */
    private LoadCallback listener;
    Context context;

    public DocAdapter(ArrayList<RequestResult> docs, Context context) {
        this.docs = docs;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(DocViewHolder holder, int position) {
        RequestResult doc = docs.get(position);
        holder.title.setText(doc.getTitle());

        holder.parentLayout.setTag(position);
        // The lambda captures the entry bound now, so a recycled holder gets a fresh listener for
        // its new entry on each rebind.
        holder.parentLayout.setOnClickListener(view -> onItemClick(doc, view));
    }

    @Override
    public DocViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(LayoutRes.list_item_doc, viewGroup, false);

        return new DocViewHolder(view);
    }

    public void setDocs(ArrayList<RequestResult> newDocs) {
        docs = newDocs;
        // Rebinds every visible row, because no per-item change information is given.
        notifyDataSetChanged();
    }


    private void onItemClick(RequestResult doc, View view) {
        listener.onLoaded(doc);
    }

    public void setListener(LoadCallback loadListener) {
        listener = loadListener;
    }


    @Override
    public int getItemCount() {
        return docs == null ? 0 : docs.size();
    }


    public class DocViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View parentLayout;

        public DocViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(IdRes.tv_title);
            parentLayout = itemView.findViewById(IdRes.cl_parent_doc_item);
        }
    }
}
