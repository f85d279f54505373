/*
 * The constructor sets up EGL in order: initialise the default display, choose an RGBA8888 ES2
 * config usable for both window and pbuffer surfaces, create the context, and make it current on a
 * 1x1 pbuffer. TransitionRenderer makes window surfaces from the same display and config and
 * switches to them with makeCurrent(surface), then back to the pbuffer with makeCurrent(). release
 * undoes these steps in reverse and leaves the object unusable.
 */
package gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An OpenGL ES 2 context of the thread that makes it, current on a 1x1 offscreen surface until a
 * renderer puts a window surface in its place. Make and release it on the same thread.
 */
public class GlContext {
    /**
     * Android extension attribute asking for a config whose surfaces can feed a video encoder;
     * EGL14 has no constant for it.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface offscreenSurface;

    public GlContext() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version gets the major number at index 0 and the minor at index 1.
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("EGL display not available");
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is asked for; zero matches throws instead of going on
        // with a null config.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("No EGL config for OpenGL ES 2");
        }
        config = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (context == EGL14.EGL_NO_CONTEXT) {
            throw new IllegalStateException("EGL context not created");
        }
        int[] surfaceAttributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        // A pbuffer gives the context a surface to be current on, so GL calls can run before any
        // window surface exists.
        offscreenSurface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttributes, 0);
        makeCurrent();
    }

    /** Makes the context current on its offscreen surface. */
    public void makeCurrent() {
        makeCurrent(offscreenSurface);
    }

    /** Makes the context current, drawing to and reading from the given surface. */
    public void makeCurrent(EGLSurface surface) {
        // Draw and read surfaces are the same, so reads such as glReadPixels take pixels from the
        // surface being drawn.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
    }

    public EGLDisplay getDisplay() {
        return display;
    }

    public EGLConfig getConfig() {
        return config;
    }

    public void release() {
        // Makes release safe to call twice: the second call finds EGL_NO_DISPLAY and returns.
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        // Unbinds first, so the surface and context are no longer current on this thread when they
        // are destroyed.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, offscreenSurface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        offscreenSurface = EGL14.EGL_NO_SURFACE;
    }
}
