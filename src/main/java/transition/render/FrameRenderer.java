/*
 * Declares a renderer bound to a GlContext: TransitionManager calls initGl, then prepare, and ends
 * it with release, using it for preview or recording.
 */
package transition.render;

import gl.GlContext;

public interface FrameRenderer {
    void initGl(GlContext glContext);

    void flush();

    void drawFrame();

    void refresh();

    void release();

    void setFilter(int w);

    void prepare();

    //呈现器图像大小
    int getSurfaceWidth();

    int getSurfaceHeight();

    void swapBuffers();

    int getInputTextureId();

    int getOutputTextureId();
}
