/*
 * Keeps a timeline of Clip objects laid end to end and renders them on one RenderThread, either to
 * an attached preview view or to a recorder for export. Each clip starts at the sum of the
 * durations before it, so a timeline position maps to one clip and an offset inside it. Public
 * methods check arguments on the caller's thread and queue GL work with renderThread.post, so
 * startRenderThread must run before any method that posts. The single instance comes from
 * getInstance.
 */
package transition.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.TextureView;

import effect.Effect;

import com.rennero.transitionlib.TransitionPreviewView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransitionManager {

    private Context context;
    private RenderThread renderThread;
    /**
     * Clips in timeline order; read both from callers and from tasks running on the render thread.
     */
    private List<Clip> clips = new ArrayList<>();
    private FrameRenderer previewRenderer;
    private FrameRenderer recorder;//录制

    /**
     * The bounds check happens now, but the clip is drawn later on the render thread, at offset 0.
     */
    private void playClip(final int index) {
        if (index >= 0 && index <= clips.size() - 1)
            renderThread.post(new Runnable() {
                @Override
                public void run() {
                    if (clips != null && clips.get(index) != null)
                        clips.get(index).renderFrame(true, 0);
                }
            });
    }

    /*
    导入剪辑文件
     */
    public boolean addClip(String mediaPath, long duration) {
        if (TextUtils.isEmpty(mediaPath))
            return false;
        if (duration < 0)
            return false;

        // With existing clips of 3000 and 2000, a new clip of 1500 spans 5000 to 6500.
        long sum = 0;
        for (Clip clip : clips) {
            sum += clip.getDuration();
        }
        final Clip clip = new Clip(mediaPath, sum, sum + duration);
        clips.add(clip);
        // Real-time mode is the preview mode; startRecording turns it off for export and back on
        // afterwards.
        clip.setRealtime(true);
        if (clip.getSource() != null) {
            renderThread.post(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the render thread and prepares the clip added by this call.
                    clip.prepare();
                }
            });
        }
        return true;
    }

    //添加预览窗口
    public void attachPreview(TransitionPreviewView previewView) {
        previewRenderer = previewView;
        // GL setup waits for the surface: on availability the preview renderer gets the render
        // thread's context, every clip added so far is pointed at it and prepared, and the first
        // clip is drawn at offset 0.
        previewView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                renderThread.post(new Runnable() {
                    @Override
                    public void run() {
                        previewRenderer.initGl(renderThread.getGlContext());
                        previewRenderer.prepare();
                        Clip[] clipArray = new Clip[clips.size()];
                        for (Clip clip : clips.toArray(clipArray)) {
                            if (clip != null) {
                                clip.setRenderer(previewRenderer);
                                clip.setRealtime(true);
                                clip.prepare();
                            }
                        }
                        if (clips.size() > 0) {
                            clips.get(0).renderFrame(true, 0);
                        }
                    }
                });
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself once this
                // returns.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    public boolean prepareClip(int index, boolean play) {
        if (index >= 0 && index <= clips.size() - 1) {
            // The reset happens right away on the caller's thread; only the playback is queued.
            clips.get(index).reset();
            if (play) {
                playClip(index);
            }
            return true;
        }
        return false;
    }

    public void release() {
        if (renderThread == null) {
            return;
        }
        // The array is taken before clear, so the queued task still stops and releases every clip
        // although the list is emptied right after posting.
        final Clip[] clipArray = clips.toArray(new Clip[clips.size()]);
        renderThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Clip clip : clipArray) {
                        if (clip != null) {
                            clip.stop();
                            clip.release();
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
        clips.clear();
        // The quit message is queued behind the release task, so the GL context is released only
        // after the clips.
        renderThread.quitSafely();
    }

    //获取视频的总时长
    public long getTotalDuration() {
        // Sums every clip's duration: clips of 3000 and 2000 give 5000.
        long d = 0;
        for (Clip c : clips) {
            d += c.getDuration();
        }
        return d;
    }

    //渲染线程启动
    public void startRenderThread() {
        renderThread = new RenderThread();
        renderThread.start();
    }

    /**
     * Returns false only for a null output; otherwise the export runs later on the render thread,
     * and true means the task was queued.
     */
    public boolean startRecording(int width, int height, int bps, File output, File outputWithoutAudio, long maxDuration, ExportListener listener) {
        if (output == null)
            return false;
        long d = 0;
        for (Clip clip : clips)
            d += clip.getDuration();
        recorder = new Recoder(width, height, bps, d, output, outputWithoutAudio, maxDuration, listener);
        // Clips are moved to the recorder and out of real-time mode on the caller's thread, before
        // the queued task runs.
        for (Clip clip : clips) {
            clip.setRenderer(recorder);
            clip.stop();
            clip.setRealtime(false);
        }

        renderThread.post(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    if (recorder == null)
                        return;
                    recorder.initGl(renderThread.getGlContext());
                    recorder.prepare();
                    Clip[] clipArray = new Clip[clips.size()];
                    clipArray = clips.toArray(clipArray);
                    for (Clip clip : clipArray) {
                        if (clip != null) {
                            // Each clip is released and prepared again so that it renders from the
                            // start into the recorder.
                            clip.release();
                            clip.prepare();
                            // render the clip frame by frame, 40 units apart
                            long d = clip.getStartTime();
                            // The do-while draws at least one frame even for a zero-length clip; a
                            // clip spanning 5000 to 6500 draws offsets 0, 40, up to 1480, which is
                            // 38 frames.
                            do {
                                clip.renderFrame(true, d - clip.getStartTime());
                                d += 40;
                            } while (d <= clip.getEndTime());
                        }
                    }

                    // Once every clip is drawn, the recorder is released and cleared, and the
                    // clips go back to the preview renderer in real-time mode.
                    recorder.release();
                    recorder = null;

                    // previewRenderer is null when no preview is attached; the
                    // NullPointerException that follows is caught and printed, ending the task.
                    previewRenderer.prepare();
                    for (Clip clip : clipArray) {
                        if (clip != null) {
                            clip.setRenderer(previewRenderer);
                            clip.stop();
                            clip.setRealtime(true);
                            clip.release();
                            clip.prepare();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    /*
    转换帧位置
     */
    public boolean seekTo(long position) {
        // A position equal to the total passes this check, and seekFrame draws the last clip's
        // end frame for it.
        if (position >= 0 && position <= getTotalDuration()) {
            seekFrame(position);
            return true;
        }
        return false;
    }

    private void seekFrame(final long position) {
        renderThread.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < clips.size(); i++) {
                    Clip clip = clips.get(i);
                    // Ranges are half-open, so a boundary picks one clip: with clips 0–3000 and
                    // 3000–5000, position 3000 draws the second clip at offset 0, and 5000 matches
                    // only as the last clip's end, at offset 2000.
                    if (position >= clip.getStartTime() && (position < clip.getEndTime()
                            || (i == clips.size() - 1 && position == clip.getEndTime()))) {
                        clip.renderFrame(true, position - clip.getStartTime());
                        break;
                    }
                }
            }
        });
    }

    public boolean applyEffect(int index, Effect effect, long duration, boolean play) {
        // Rejects an out-of-range index, a null effect, and an effect whose isValid is false.
        if (index >= 0 && index <= clips.size() - 1 && effect != null && effect.isValid()) {
            clips.get(index).setEffect(effect, duration);
            if (play) {
                playClip(index);
            }
            return true;
        }
        return false;
    }

    public Clip getClip(int index) {
        // There is no bounds check here, so a bad index throws IndexOutOfBoundsException from the
        // list.
        return clips.get(index);
    }

    public List<Clip> getClips() {
        // Returns the live list itself, so any change made through it changes the timeline.
        return clips;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context c) {
        // Keeps the application context of c, so c must not be null.
        context = c.getApplicationContext();
    }

    public void detachPreview(TransitionPreviewView previewView) {
        // The preview renderer is released after the tasks already queued; later preview work
        // needs attachPreview again.
        renderThread.post(new Runnable() {
            @Override
            public void run() {
                previewRenderer.release();
                previewRenderer = null;
            }
        });
    }

    private TransitionManager() {

    }

    public static TransitionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * INSTANCE is created when getInstance first loads this holder class.
         */
        private static final TransitionManager INSTANCE = new TransitionManager();
    }
}
