/*
 * Declares a source of indexed frames, with their size, format, stride, duration and progress,
 * whose output is a texture id.
 */
package transition.render;

public interface FrameSource {
    int getFrameCount();

    int getDuration();

    float getProgress();

    int getWidth();

    int getHeight();

    void setFrameIndex(int index);

    int getFormat();

    int getStride();

    int getOutputTextureId();

    void release();

}
