/*
 * Holds one row's subviews, each looked up by id once when the row view is created, so binding
 * only writes to these fields. FileListAdapter sets text, icons, tags and listeners on them.
 * menuButton serves as a delete, chevron or popup control depending on the adapter's mode, and
 * playButton is the view whose id onClick(View) checks.
 */
package app.audiolist;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.util.R;

public class FileViewHolder extends RecyclerView.ViewHolder {

    public TextView pathView;
    public TextView durationView;
    public AppCompatImageView iconView;
    public ConstraintLayout backgroundLayout;
    public ImageButton menuButton;

    public  View playButton;

    public FileViewHolder(View rowView) {
        super(rowView);

        this.backgroundLayout = rowView.findViewById(R.id.cl_background);
        this.pathView = rowView.findViewById(R.id.tv_file_absolute_path);
        this.durationView = rowView.findViewById(R.id.tv_file_duration);
        this.iconView = rowView.findViewById(R.id.iv_file);
        this.menuButton = rowView.findViewById(R.id.listItemFileImageButtonClose);

        this.playButton = rowView.findViewById(R.id.listItemFilesImageViewListViewPlay);
    }
}
