package gl;

/**
 * Something that puts GL frames on a surface: start binds it, renderFrame shows the frame drawn
 * since the last call, destroy lets the surface go.
 */
public abstract class RenderLoop {
    public abstract void start();

    public abstract void renderFrame();

    public abstract void destroy();
}
