package app.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * IMPORTANT : Always use getInstance() of this class to get object instead creating new object every time
 * To stop music player and release resources used by music player, call release() before destroying object
 */

public class MusicPlayer {

    public MediaPlayer player;
    private static MusicPlayer instance;
    private boolean ready = false;

    //private constructor to avoid multiple creation
    private MusicPlayer(String filePath) {

        player = new MediaPlayer();
        // With a null path the player is created but given no data source or prepare() call.
        ready = filePath == null;
        if (filePath != null) {
            try {
                player.setDataSource(filePath);
                player.prepare();
                ready = true;
            } catch (IOException e) {
                e.printStackTrace();
                player.reset();
            }
        }
    }

    /**
     * Only the first call's path is used; later paths are ignored until release() clears the
     * instance.
     */
    public static MusicPlayer getInstance(String filePath) {
        if (instance != null && !instance.ready) {
            instance.release();
        }
        if (instance == null) {
            instance = new MusicPlayer(filePath);
        }

        return instance;
    }

    public void release() {
        if (player != null) {
            if (player.isPlaying())
                player.stop();

            player.release();
            // Nulling the player makes a second release() do nothing.
            player = null;
            // Clearing the instance lets the next getInstance() build a fresh player.
            clearInstance();
        }

    }

    public void clearInstance() {
        instance = null;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        player.setOnCompletionListener(onCompletionListener);
    }

    public void play() {
        if (ready)
            player.start();
    }
}
