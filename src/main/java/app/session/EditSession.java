/*
 * Holds the editor's shared state in one lazily created instance: layer items, canvas bounds and
 * size, the background and cut bitmaps, the selected item, the current template and style, and the
 * ready and modified flags. resizeItems sizes items from the bounds. resetState recycles item
 * bitmaps and clears the list. release does the same, drops the template and style, and forgets
 * the instance, so the next getInstance starts fresh.
 */
package app.session;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.frame.FrameItem;
import app.sticker2.BitmapSticker;
import app.sticker2.OverlayItem;
import app.sticker2.TextSticker;

import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.crazaart.jsonutil.TemplateStyle;

import java.util.ArrayList;
import java.util.List;

public class EditSession {

    private boolean ready;
    private boolean modified;

    private RectF bounds;

    /**
     * Static, so it outlives an instance; each new instance, such as one created after release,
     * replaces it with an empty list.
     */
    private static List<Object> items;
    private Bitmap backgroundBitmap;
    /** A freshly cut image on its way into a new layer. */
    private Bitmap cutBitmap;

    private Object selectedItem;

    private Template template;
    private TemplateStyle templateStyle;

    private float canvasHeight;
    private float canvasWidth;

    private static EditSession instance;

    /**
     * Creates the instance on first use and again after release.
     */
    public static EditSession getInstance() {
        if (instance == null) {
            instance = new EditSession();
        }
        return instance;
    }

    private EditSession() {
        items = new ArrayList();
    }

    /**
     * bounds must be set first. Each BitmapSticker, OverlayItem, FrameItem or TextSticker gets the
     * bounds size truncated to int; for example, 1079.6 by 1919.2 gives 1079 by 1919. Other items
     * are left alone.
     */
    public void resizeItems() {
        for (Object item : items) {
            if (item instanceof BitmapSticker) {
                ((BitmapSticker) item).setScreenSize((int) bounds.width(), (int) bounds.height());
            } else if (item instanceof OverlayItem) {
                ((OverlayItem) item).setScreenSize((int) bounds.width(), (int) bounds.height());
            } else if (item instanceof FrameItem) {
                ((FrameItem) item).setScreenSize((int) bounds.width(), (int) bounds.height());
            } else if (item instanceof TextSticker) {
                ((TextSticker) item).setScreenSize((int) bounds.width(), (int) bounds.height());
            }
        }
    }

    /**
     * Only BitmapSticker bitmaps are recycled; other items are simply removed from the list.
     */
    public void recycleItems() {
        for (Object item : items) {
            if (item instanceof BitmapSticker) {
                ((BitmapSticker) item).getBitmap().recycle();
            }
        }
        items.clear();
    }

    public void recycleBackground() {
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /**
     * Background and cut bitmaps, bounds and selection are not touched here; recycleBackground and
     * clearCutBitmap free the bitmaps.
     */
    public void release() {
        resetState();
        template = null;
        templateStyle = null;
        instance = null;
    }

    public void resetState() {
        recycleItems();
        modified = false;
        ready = false;
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * Returns the live list, so changes made by callers show up in the session.
     */
    public List<Object> getItems() {
        return items;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public Template getTemplate() {
        return template;
    }

    public TemplateStyle getTemplateStyle() {
        return templateStyle;
    }

    public float getCanvasHeight() {
        return canvasHeight;
    }

    public float getCanvasWidth() {
        return canvasWidth;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isModified() {
        return modified;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setItems(List<Object> items) {
        // The list must be an ArrayList, or the cast throws ClassCastException; it then becomes
        // the shared static list.
        EditSession.items = (ArrayList) items;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    public void setCutBitmap(Bitmap cutBitmap) {
        this.cutBitmap = cutBitmap;
    }

    public Bitmap getCutBitmap() {
        return cutBitmap;
    }

    /** Recycles and forgets the cut image (callers copy it first). */
    public void clearCutBitmap() {
        // The isRecycled check avoids recycling a bitmap twice.
        if (cutBitmap != null && !cutBitmap.isRecycled()) {
            cutBitmap.recycle();
        }
        cutBitmap = null;
    }

    public void setSelectedItem(Object selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public void setTemplateStyle(TemplateStyle templateStyle) {
        this.templateStyle = templateStyle;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setCanvasHeight(float canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public void setCanvasWidth(float canvasWidth) {
        this.canvasWidth = canvasWidth;
    }
}
