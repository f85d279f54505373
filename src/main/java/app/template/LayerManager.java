/*
 * Process-wide holder for the editing canvas. A lazily created singleton keeps the layer list,
 * canvas bounds, visibility, current template and active tool. Layers are untyped Objects.
 * resizeItems pushes the bounds size to each recognised layer type, and releaseItems recycles
 * sticker bitmaps before clearing the list. setBounds must come before resizeItems, which reads
 * bounds without a null check.
 */
package app.template;

import android.graphics.RectF;

import app.sticker.Placement;
import app.sticker.Size;
import app.sticker.StickerItem;
import app.sticker.TextSticker;
import app.sticker.DownloadTask;
import app.sticker.FileEntry;

import java.util.ArrayList;
import java.util.List;

public class LayerManager {
    private static LayerManager instance;
    /**
     * Static, so it is shared across instances; the private constructor replaces it with a new
     * empty list.
     */
    private static List<Object> items;
    private boolean visible;
    private float scaleX;
    private float scaleY;

    private RectF bounds;
    private boolean modified;

    public RectF getBounds() {
        return bounds;
    }

    public List<Object> getItems() {
        return items;
    }

    public DownloadTask getCurrentTemplate() {
        return currentTemplate;
    }

    public FileEntry getActiveTool() {
        return activeTool;
    }

    /**
     * Recycled bitmaps can no longer be drawn, so stickers taken from this list must not be
     * displayed after this call.
     */
    public void releaseItems() {
        for (Object obj : items) {
            if (obj instanceof StickerItem) {
                ((StickerItem) obj).getBitmap().recycle();
            }
        }
        items.clear();
    }

    /**
     * Besides clearing the layers, resets the modified and visible flags to false; bounds,
     * template and tool are kept.
     */
    public void reset() {
        releaseItems();
        modified = false;
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;

    }

    public void setItems(List<Object> items) {
        // The cast requires an ArrayList; any other List implementation throws ClassCastException
        // here.
        this.items = (ArrayList<Object>) items;
    }

    public void setCurrentTemplate(DownloadTask currentTemplate) {
        this.currentTemplate = currentTemplate;
    }

    public void setActiveTool(FileEntry activeTool) {
        this.activeTool = activeTool;
    }

    private DownloadTask currentTemplate;
    private FileEntry activeTool;

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    private LayerManager() {
        items = new ArrayList<>();
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static LayerManager getInstance() {
        if (instance == null) {
            instance = new LayerManager();
        }
        return instance;

    }

    /**
     * Sizes are truncated to int, so a width of 1080.7 becomes 1080. The first matching instanceof
     * branch wins, and items of other types are left unchanged.
     */
    public void resizeItems() {
        for (Object item : items) {
            if (item instanceof StickerItem) {
                ((StickerItem) item).setScreenSize((int) bounds.width(), (int) bounds.height());
            } else if (item instanceof Placement) {
                ((Placement) item).setScreenSize((int) bounds.width(), (int) bounds.height());
            } else if (item instanceof TextSticker) {
                ((TextSticker) item).setScreenSize((int) bounds.width(), (int) bounds.height());
            } else if (item instanceof Size) {
                ((Size) item).setSize((int) bounds.width(), (int) bounds.height());
            }
        }
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }
}
