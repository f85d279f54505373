/*
 * Shows a row of effect items where position 0 is a plain first item, position 1 hands off to a
 * MusicListener, and positions 2 and up each loop a bundled track, musicResIds[pos - 2]. Per-item
 * selected and playing flags and one shared paused flag live in SelectionState. The click handler
 * updates them, then calls playResource, togglePlayback or stopPlayback, and each flag change
 * calls notifyDataSetChanged so onBindViewHolder redraws strokes and play or pause icons. Item 2
 * starts selected and marked playing, but the constructor creates no player.
 */
package transitions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.km.cutpaste.util.R;

import java.io.IOException;
import java.util.ArrayList;

import app.image.ImageUtils;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

    /**
     * Built after effectNames is assigned, because SelectionState sizes its arrays from
     * effectNames.size() when it is constructed.
     */
    private final SelectionState state;
    private Context context;
    private ArrayList<String> effectNames;
    /**
     * Indexed directly by position in onBindViewHolder, so it needs at least as many entries as
     * effectNames; position 0 also uses its entry as the foreground image.
     */
    int[] effectIcons = {R.drawable.ic_baseline_block_24,
        R.drawable.gradient_circle_bg,
        R.drawable.gradient_circle_bg_1,
        R.drawable.gradient_circle_bg_2,
        R.drawable.gradient_circle_bg_3,
        R.drawable.gradient_circle_bg,
        R.drawable.gradient_circle_bg_1,
        R.drawable.gradient_circle_bg_2,
        R.drawable.gradient_circle_bg_3,
        R.drawable.gradient_circle_bg};
    /**
     * Entry k is the track for position k + 2.
     */
    private int[] musicResIds;
    /**
     * Last clicked position; the click handler compares against it to tell a repeat click on the
     * current track from a click on a new one.
     */
    private int selectedIndex = 2;
    private MediaPlayer player;
    private MusicListener listener;
    /**
     * While true, the icon at selectedIndex follows state.paused instead of its playing flag.
     */
    private boolean musicActive;

    public interface MusicListener{
        void onMusicClicked();
    }

    public EffectAdapter(Context context, ArrayList<String> effectNames,int[] musicResIds) {
        this.context = context;
        this.effectNames = effectNames;
        this.musicResIds = musicResIds;
        state = new SelectionState();
        setSelected(2);
        setPlaying(2);
    }



    /**
     * Sets only this position's flag; a position outside the list, such as -1, clears every flag.
     */
    private void setPlaying(int position) {
        for (int i = 0; i < effectNames.size(); i++) {
            if(position==i){
                state.playing[i] = true;
            }else{
                state.playing[i] = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * One paused flag covers all tracks, so position is not used.
     */
    private void togglePaused(int position){
        if(state.paused){
            state.paused = false;
        }else{
            state.paused = true;
        }
        notifyDataSetChanged();
    }

    private void setSelected(int position){
        for (int i = 0; i < effectNames.size(); i++) {
            if(position==i){
                state.selected[i] = true;
            }else{
                state.selected[i] = false;
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        String name = effectNames.get(position);
        holder.icon.setBackgroundResource(effectIcons[position]);
        holder.title.setText(name);
        holder.title.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the title's space in the layout while hiding it.
        if(position==0){
            holder.title.setVisibility(View.INVISIBLE);
        }
        if(state.selected[position]){
            holder.card.setStrokeWidth(ImageUtils.dpToPx(context,2));
        }else{
            holder.card.setStrokeWidth(0);
        }
        // The music picker item is hidden below API 23
        if(position==1 && Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }else{
            // Holders are recycled, so a view that was collapsed for position 1 must get its
            // visibility and wrap-content size back here.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if(position==0){
            holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context,R.color.text_color_dark)));
            holder.icon.setImageResource(effectIcons[position]);
            holder.icon.setBackgroundResource(R.drawable.circle_white);
        }else if(position==1){
            holder.icon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            holder.icon.setImageResource(R.drawable.ic_music);
        }else{
            holder.icon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            // Tracks show pause when marked playing and play otherwise.
            if(state.playing[position]){
                holder.icon.setImageResource(R.drawable.ic_pause);
            }else{
                holder.icon.setImageResource(R.drawable.ic_play);
            }
            // The shared flag wins for the active track: after a repeat click sets paused to true,
            // that item shows play even though its playing flag is true.
            if(selectedIndex == position && musicActive){
                if(state.paused){
                    holder.icon.setImageResource(R.drawable.ic_play);
                }else{
                    holder.icon.setImageResource(R.drawable.ic_pause);
                }
            }
        }

        holder.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Read at click time rather than taken from the bind, so the position matches the
                // item as it stands when clicked.
                int pos =holder. getAdapterPosition();
                setSelected(pos);
                setPlaying( pos );
                // Position 1 starts no audio; it records the selection and calls the listener if
                // one is set.
                if(pos==1){
                    selectedIndex = 1;
                    if(listener!=null){
                        listener.onMusicClicked();
                    }
                }else{
                    // Clicking the current track toggles pause; another track starts it
                    if(selectedIndex == pos){
                        musicActive = true;
                        selectedIndex = pos;
                        togglePaused(pos);
                        // With no player yet, for example on the first repeat click on the initial
                        // item 2, musicResIds[0] is created and started; otherwise the existing
                        // player is toggled.
                        if(player == null && pos>=2){
                            playResource(musicResIds[pos-2]);
                        }else{
                            togglePlayback();
                        }
                    }else{
                        musicActive = false;
                        selectedIndex = pos;
                        // The previous player is stopped and released before the new track is
                        // created.
                        stopPlayback();
                        if(pos>=2){
                            int musicResId =musicResIds[pos-2];
                            playResource(musicResId);
                        }
                    }
                }
            }
        });
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);
        return new EffectViewHolder(view);
    }

    /**
     * Does nothing without a player; otherwise it sets paused from the player's actual state
     * rather than flipping it, then redraws.
     */
    public void togglePlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                state.paused = true;
            } else {
                player.start();
                state.paused = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * MediaPlayer.create returns an already prepared player, so start can follow directly; looping
     * repeats the track until stopPlayback.
     */
    public void playResource(int resId){
        this.player = MediaPlayer.create(context,resId);
        player.setLooping(true);
        player.start();
    }

    /**
     * prepareAsync returns at once and the prepared callback starts looping playback;
     * setDataSource throws IOException for a path it cannot open.
     */
    public void playFile(String fileName) throws IOException {
        player = new MediaPlayer();
        player.setDataSource(fileName);
        player.prepareAsync();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                player.setLooping(true);
                player.start();
            }
        });
    }

    /**
     * Nulling the field after release is what lets togglePlayback and the click handler see that
     * no player exists.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setListener(MusicListener listener){
        this.listener=listener;
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public TextView title;
        public ImageView icon;
        public MaterialCardView card;
        public EffectViewHolder(View view) {
            super(view);
            root = view;
            title = (TextView) view.findViewById(R.id.btnEffect);
            icon = (ImageView) view.findViewById(R.id.imgIcon);
            card = view.findViewById(R.id.layout_option);
        }
    }

    /**
     * An inner class, so its constructor can read the adapter's effectNames; paused starts true.
     */
    class SelectionState{
        private boolean paused = true;
        private boolean[] selected;
        private boolean[] playing;

        public SelectionState(){
            selected = new boolean[effectNames.size()];
            playing = new boolean[effectNames.size()];
        }
    }

    @Override
    public int getItemCount() {
        return effectNames.size();
    }
}
