/*
 * Supplies list rows for a list of files, one row per entry, showing the file name, a count of its
 * children and a folder icon for directories. getView inflates the row layout only when no
 * recycled view is passed in, and keeps the row's child views in a ViewHolder stored as the view's
 * tag. setFiles only swaps the list reference.
 */
package explorer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.km.cutpaste.util.R;

import java.io.File;
import java.util.List;

public class FileAdapter extends BaseAdapter {

	private List<File> files;
	private Activity activity;

	public FileAdapter(Activity activity, List<File> files) {
		this.files = files;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater mInflater = activity.getLayoutInflater();
		ViewHolder holder = null;
		if (view == null) {
			// Inflating with a null parent means the layout params on the row's root are not
			// applied.
			view = mInflater.inflate(R.layout.adapter_explorer_layout, null);
			holder = new ViewHolder();

			holder.fileName = (TextView) view
					.findViewById(R.id.textview_filename);
			holder.icon = (AppCompatImageView) view
					.findViewById(R.id.imageview_icon);

			holder.itemCount = (TextView) view
					.findViewById(R.id.txt_number_item);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.fileName.setText(files.get(position).getName());
		holder.fileName.setTag(files.get(position).getAbsolutePath());
		
		// list() is null for plain files and unreadable directories
		String[] children = files.get(position).list();
		// A directory with 3 entries shows 3 followed directly by the txt_items string, so any
		// spacing must come from the resource; a plain file shows 0.
		holder.itemCount.setText((children == null ? 0 : children.length)+activity.getString(R.string.txt_items));
		
		// Only directories get an icon here; other rows have their icon cleared.
		if(files.get(position).isDirectory()){
			holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.folder_directory_icon));
		} else {
			holder.icon.setImageDrawable(null);
		}
		

		return view;
	}

	private class ViewHolder {

		TextView fileName;
		AppCompatImageView icon;
		TextView itemCount;

	}

	public void setFiles(List<File> files) {
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

}
