/*
 * Shows a list of FileItem rows in a RecyclerView, each with a name, an icon for its type,
 * optional artist text, a play button and a multipurpose menu button. Row taps go to an
 * ItemClickListener: tapping a file toggles a single selection tracked by selectedIndex, and
 * tapping a directory forwards its path. The menu button's role is fixed at bind time by its tag.
 * With no ItemClickListener it deletes the row and notifies a ListChangeListener; on a directory
 * it navigates; otherwise it opens a popup to delete, set as ringtone or share. The play button
 * releases MusicPlayer, clears every playing flag, then opens a video externally or plays audio.
 */
package app.audiolist;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.km.cutpaste.util.R;

import app.media.MediaFileUtils;
import app.media.MusicPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> implements View.OnClickListener{
    /**
     * Held by reference and never copied, so both delete paths remove rows from the very list the
     * caller passed to setFileList or updateFileList.
     */
    private List<FileItem> files;
    private Context context;
    /**
     * Holds the adapter position of the single selected file row, or -1 when nothing is selected.
     * updateSelection rewrites each bound item's selected flag from this value.
     */
    private int selectedIndex;
    private int lastSelectedIndex;
    private ListChangeListener changeListener;
    private int defaultPosition = -1;
    /**
     * Files of 512 bytes or less are deleted and reported instead of registered. Anything larger
     * is inserted into MediaStore and made the default ringtone.
     */
    private void setAsRingtone(Context context, CharSequence title, String path, int duration) {
        // File.length returns 0 for a path that does not exist, so a missing file also takes the
        // too-small branch below.
        File file = new File(path);
        long fileSize = file.length();
        // Files this small are treated as failed recordings
        if (fileSize <= 512) {
            file.delete();
            new AlertDialog.Builder(context)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null)
                    .setCancelable(false)
                    .show();
            return;
        }
        // The MIME type follows the path suffix, case-sensitively. "a.m4a" gives audio/mp4a-latm
        // and "a.wav" gives audio/wav, while "a.mp3" or "a.WAV" keep audio/mpeg.
        String mimeType = "audio/mpeg";
        if (path.endsWith(".m4a"))
            mimeType = "audio/mp4a-latm";
        else if (path.endsWith(".wav"))
            mimeType = "audio/wav";
        // Concatenating with "" turns the CharSequence returned by getText into a String for
        // ContentValues.put.
        String artist = "" + context.getResources().getText(R.string.artist_name);

        ContentValues values = new ContentValues();
        // The DATA column gets the caller's path as given, and TITLE gets the display name passed
        // in.
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration);

        // The content Uri is picked from the path. insert returns the new row's Uri, which is then
        // handed to RingtoneManager below.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        Uri newUri = context.getContentResolver().insert(uri, values);

        // The entry is set under TYPE_RINGTONE, so the phone ringtone changes.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
    }

    /**
     * Starts with an empty list and no selection, so getItemCount is 0 until setFileList or
     * updateFileList is called.
     */
    public FileListAdapter(Context context) {
        this.context = context;
        files = new ArrayList<>();
        selectedIndex = -1;
        this.lastSelectedIndex = lastSelectedIndex;
    }

    private void setIconForType(ImageView imageView, FileType type) {
        // When IconRefs holds a custom icon, resource id 0 is passed instead of the stock folder
        // or music id. The stock id is used only while the custom icon is null.
        int defValueImageFolder = IconRefs.customFolderIcon != null ? 0 : IconRefs.folderIcon;
        int defValueImageFile = IconRefs.customMusicIcon != null ? 0 : IconRefs.musicIcon;
        // FILE rows get the file icon and DIRECTORY rows the folder icon, which covers both
        // FileType constants.
        switch (type) {
            case FILE:
                imageView.setImageResource(defValueImageFile);
                break;
            case DIRECTORY:
                imageView.setImageResource(defValueImageFolder);
        }
    }

    private void setPathText(TextView textView, String text) {
        textView.setText(text);
    }

    // Marks the item selected only when it sits at the selected position
    private void updateSelection(ConstraintLayout background, int position, FileItem item) {
        if (selectedIndex == position) {
            item.setSelected(true);
        }
        else {
            // A recycled row can show a different item, so the flag is recomputed on every bind
            // instead of being trusted from before. A selectedIndex of -1 clears it on every row
            // that is bound.
            item.setSelected(false);
        }
    }

    private ItemClickListener itemListener;

    /**
     * Replaces the list and drops the selection. selectedIndex is a position, so keeping it would
     * mark an unrelated item in the new list.
     */
    public void setFileList(List<FileItem> filesPaths) {
        this.files = filesPaths;
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list but keeps selectedIndex, so the highlight stays on the position rather
     * than the item. For example, with 3 selected and one item inserted at the front, the item
     * formerly at 2 moves to 3 and becomes selected.
     */
    public void updateFileList(List<FileItem> filesPaths) {
        this.files = filesPaths;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        final FileItem item = files.get(position);
        setPathText(holder.pathView, item.getDisplayName());
        setIconForType(holder.iconView, item.getType());
        setRowClickListener(holder.backgroundLayout, item.getType(), item, position);
        updateSelection(holder.backgroundLayout, position, item);


        // The text view is hidden when getArtist is null and shows the artist otherwise. It never
        // shows the duration value.
        if (item.getArtist() == null && item.getArtist() == null) {
            holder.durationView.setVisibility(View.GONE);
        } else {
            holder.durationView.setText(item.getArtist());
            holder.durationView.setVisibility(View.VISIBLE);
        }

        // The play button is hidden on every bind so a recycled row never keeps it. Only the file
        // branch with an item listener shows it again.
        holder.playButton.setVisibility(View.INVISIBLE);
        holder.playButton.setOnClickListener(this);
        // onClick(View) reads this Integer tag back to find the item. notifyDataSetChanged rebinds
        // rows after a removal, so the tags follow the new positions.
        holder.playButton.setTag(position);



        // Without an item listener, every row's menu button is tagged "delete", whatever the
        // item's type.
        if (itemListener == null) {
            holder.menuButton.setImageResource(R.drawable.ic_close);
            holder.menuButton.setTag("delete");
        } else if (item.getType() == FileType.DIRECTORY) {
            holder.menuButton.setTag(null);
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.menuButton.setImageResource(R.drawable.ic_chevron_right);
        } else {
            // File rows get the "popup" tag. Their playing flag then decides whether the play
            // button shows.
            holder.menuButton.setTag("popup");
            holder.menuButton.setImageResource(R.drawable.ic_dots_vertical);
            holder.menuButton.setVisibility(View.GONE);

            // The play button stays hidden while the item is flagged playing. onCompletion clears
            // the flags and rebinds, which brings it back.
            if(item.isPlaying()){
                holder.playButton.setVisibility(View.INVISIBLE);
            }else {
                holder.playButton.setVisibility(View.VISIBLE);
            }
        }


        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag written at bind time decides the action, not the item's current type.
                String clickAction = (String) view.getTag();
                if (clickAction == null) {
                    itemListener.onDirectoryClick(item.getPath());
                } else if (changeListener != null && clickAction.equalsIgnoreCase("delete") ) {
                    // FileItem defines no equals, so List.remove(Object) removes this exact
                    // instance even if its position has changed since binding.
                    files.remove(item);
                    notifyDataSetChanged();
                    changeListener.onListChanged();
                } else if (clickAction.equalsIgnoreCase("popup")) {
                    PopupMenu popup = new PopupMenu(context, view);
                    popup.getMenuInflater().inflate(R.menu.more_options, popup.getMenu());

                    MediaFileUtils.isVideoExtension(MediaFileUtils.getExtension(item.getPath()));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item1) {
                            {
                                int itemId = item1.getItemId();
                                // The row is removed and the listener told before the file is
                                // deleted from disk, so the row disappears even when File.delete
                                // returns false.
                                if (itemId == R.id.delete) {
                                    files.remove(item);
                                    notifyDataSetChanged();
                                    if (changeListener != null) {
                                        changeListener.onListChanged();
                                    }
                                    if(new File(item.getPath()).exists())
                                        new File(item.getPath()).delete();
                                } else if (itemId == R.id.setasringtone) {
                                    // Any exception from the MediaStore insert or the ringtone
                                    // change is shown as a failure dialog with its localized
                                    // message.
                                    try {
                                        setAsRingtone(context, item.getDisplayName(), item.getPath(), item.getDuration());
                                    }catch (Exception e){
                                        new AlertDialog.Builder(context)
                                                .setTitle(R.string.alert_title_failure)
                                                .setMessage(e.getLocalizedMessage())
                                                .setPositiveButton(R.string.alert_ok_button, null)
                                                .show();
                                    }
                                } else if (itemId == R.id.cancel) {

                                } else if (itemId == R.id.share) {
                                    // Sharing happens only for a file that exists. Any exception
                                    // raised while building the Uri or starting the chooser is
                                    // caught and no message is shown.
                                    try {
                                        File fileWithinMyDir = new File(item.getPath());
                                        if (fileWithinMyDir.exists()) {
                                            Uri uri = FileProvider.getUriForFile(context,
                                                    "com.km.file.provider",
                                                    fileWithinMyDir);
                                            Intent intentSheetShare = new Intent(Intent.ACTION_SEND);

                                            boolean isVideo;
                                            String fn = fileWithinMyDir.getName();
                                            isVideo = MediaFileUtils.isVideoExtension(MediaFileUtils.getExtension(fn));
                                            if(isVideo)
                                                intentSheetShare.setType("video/*");
                                            else intentSheetShare.setType("audio/*");

                                            intentSheetShare.putExtra(Intent.EXTRA_STREAM, uri);
                                            context.startActivity(Intent.createChooser(intentSheetShare, "Share Audio"));
                                        }
                                    }catch (Exception e){

                                    }
                                }
                            }

                            // Returns true for every menu item, so each click counts as handled.
                            return true;
                        }

                    });

                    popup.show();
                }
            }
        });


    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // The row is inflated without a parent, so its layout params are set by hand. Here -1 and
        // -2 are MATCH_PARENT width and WRAP_CONTENT height.
        View itemView = mInflater.inflate(R.layout.list_items_files, null, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        FileViewHolder mainViewHolder = new FileViewHolder(itemView);
        return mainViewHolder;
    }

    @Override
    public void onClick(View view) {
        // Only play buttons register this adapter as their click listener during binding, and
        // their tag is the Integer position set there.
        int position = (int) view.getTag();
        FileItem item = files.get(position);


        // The player for this path is released and every playing flag cleared before anything
        // else. That way only the item acted on below can end up flagged as playing.
        MusicPlayer.getInstance(item.getPath()).release();

        for (FileItem item1 : files){
            item1.setPlaying(false);
        }

        // The id check restricts the action to the play button view looked up in FileViewHolder.
        if (view.getId() == R.id.listItemFilesImageViewListViewPlay) {
            boolean isVideo;
            isVideo = MediaFileUtils.isVideoExtension(MediaFileUtils.getExtension(item.getPath()));
            if(isVideo) {
                Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                String fileUrl = item.getPath();
                // Videos open in an external viewer through a content Uri from the authority
                // package name plus ".fileprovider". The read grant lets that app open the Uri.
                Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(fileUrl));
                mediaIntent.setDataAndType(fileUri, "video/*");
                mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(mediaIntent);
            }else {
                // All flags were cleared just above, so this toggle always leaves the item flagged
                // playing. Tapping a row that was playing does not flip it to false.
                item.setPlaying(!item.isPlaying());
                MusicPlayer.getInstance(item.getPath()).play();
                // When playback finishes, the handler releases the player, clears every playing
                // flag and rebinds, so each file row shows its play button again.
                MusicPlayer.getInstance("").setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        MusicPlayer.getInstance(item.getPath()).release();
                        for (FileItem item1 : files){
                            item1.setPlaying(false);
                        }
                        notifyDataSetChanged();
                    }
                });
                // Rebinding right away hides the play button on the row just flagged playing.
                notifyDataSetChanged();

            }

        }
    }

    /**
     * The listener captures the item and its bind-time position. Rows do nothing when no
     * ItemClickListener is set.
     */
    private void setRowClickListener(ConstraintLayout constraintLayout, final FileType fileType, final FileItem fileType2, int position) {
        final int finalPosition = position;
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    switch (fileType) {
                        case FILE:
                            // Tapping the selected file deselects it and clears selectedIndex. The
                            // listener still receives the item, now with isSelected false.
                            if(fileType2.isSelected()){
                                fileType2.setSelected(false);
                                selectedIndex = -1;
                                itemListener.onItemClick(fileType2);
                                notifyDataSetChanged();
                            }else {
                                // The listener is told before selectedIndex moves. The rebind then
                                // lets updateSelection clear the previous row: if row 2 was
                                // selected and row 5 is tapped, selectedIndex becomes 5 and row 2
                                // is unset.
                                fileType2.setSelected(true);
                                itemListener.onItemClick(fileType2);
                                selectedIndex = finalPosition;
                                notifyDataSetChanged();
                            }
                            break;

                        case DIRECTORY:
                            // Directory rows only forward their path and never change the
                            // selection.
                            itemListener.onDirectoryClick(fileType2.getPath());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Set this before rows bind. onBindViewHolder decides the menu-button mode and the play
     * button's visibility from whether this listener is null.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemListener = listener;
    }

    public void setListChangeListener(ListChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts the list currently held, including any rows already removed through the delete
        // paths.
        return this.files.size();
    }

}
