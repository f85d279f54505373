package gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * Shows the frames of a GlContext on a view's SurfaceTexture (the transition preview). Call it on
 * the thread of the context.
 */
public class TransitionRenderer extends RenderLoop {
    private final GlContext glContext;
    private final SurfaceTexture surfaceTexture;
    private EGLSurface windowSurface = EGL14.EGL_NO_SURFACE;

    public TransitionRenderer(GlContext glContext, SurfaceTexture surfaceTexture) {
        this.glContext = glContext;
        this.surfaceTexture = surfaceTexture;
    }

    /** Makes the window surface current, creating it the first time. */
    @Override
    public void start() {
        if (windowSurface == EGL14.EGL_NO_SURFACE) {
            int[] attributes = {EGL14.EGL_NONE};
            windowSurface = EGL14.eglCreateWindowSurface(glContext.getDisplay(), glContext.getConfig(),
                    surfaceTexture, attributes, 0);
        }
        glContext.makeCurrent(windowSurface);
    }

    @Override
    public void renderFrame() {
        if (windowSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglSwapBuffers(glContext.getDisplay(), windowSurface);
        }
    }

    /** Goes back to the offscreen surface and lets the window surface go. */
    @Override
    public void destroy() {
        if (windowSurface != EGL14.EGL_NO_SURFACE) {
            glContext.makeCurrent();
            EGL14.eglDestroySurface(glContext.getDisplay(), windowSurface);
            windowSurface = EGL14.EGL_NO_SURFACE;
        }
    }
}
