/*
 * Adds pictures as new layers and lets the user arrange them before confirming. onCreate sizes the
 * screen to the scene and gathers the paths, the single "image_path" first and then the
 * "stickerPath" list. It hands each path to addLayer, which decodes the picture downsampled, sizes
 * and staggers it, and gives it to the collage view. addedItems records every layer made here.
 * Back uses it to strip exactly those layers from the session's item list, and Done uses it to
 * decide whether to flag the session.
 */
package com.km.cutpaste.crazaart.addimage;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.crazaart.collageedit.view.StickerViewEditCollage;
import com.km.cutpaste.util.R;

import java.util.ArrayList;
import java.util.List;

import app.session.EditSession;
import app.sticker2.BitmapSticker;

/**
 * Places new image layers in the scene: each picture (extra "image_path", or the list
 * "stickerPath") becomes a movable BitmapSticker on top of the session, shown on the collage
 * canvas where the user drags, pinches and turns it. Done keeps the layers; back takes them out
 * again.
 */
public class EditCollageAddImageScreen extends AppCompatActivity {

    protected StickerViewEditCollage stickerView;
    /**
     * The layers this screen created; this is the only record back uses to undo them.
     */
    private final List<Object> addedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no session bounds, the orientation is left as it is and the display size stands in
        // for the scene in addLayer.
        RectF bounds = EditSession.getInstance().getBounds();
        // Orientation follows the scene, as in the drawing screen.
        if (bounds != null) {
            setRequestedOrientation(bounds.width() > bounds.height()
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_edit_collage_add_image);
        stickerView = findViewById(R.id.stickerView);
        if (bounds != null) {
            stickerView.setFrameRect(new RectF(bounds));
        }
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDone();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        List<String> paths = new ArrayList<>();
        if (getIntent().getStringExtra("image_path") != null) {
            paths.add(getIntent().getStringExtra("image_path"));
        }
        if (getIntent().getStringArrayListExtra("stickerPath") != null) {
            paths.addAll(getIntent().getStringArrayListExtra("stickerPath"));
        }
        // One picture may take up to 60% of the scene's sides; when there are several, each gets
        // 35%, so the staggered copies overlap less.
        float share = paths.size() > 1 ? 0.35f : 0.6f;
        for (int i = 0; i < paths.size(); i++) {
            addLayer(paths.get(i), share, i);
        }
        stickerView.invalidate();
    }

    /**
     * Adds one picture as a layer, fitted into the given share of the scene and centred (each
     * further picture a little lower and to the right).
     */
    private void addLayer(String path, float share, int order) {
        RectF bounds = EditSession.getInstance().getBounds();
        // The decode limit is the longest side of the scene, or of the display when there are no
        // bounds.
        int max = bounds != null ? (int) Math.max(bounds.width(), bounds.height())
                : Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        Bitmap bitmap = decode(path, max);
        if (bitmap == null) {
            return;
        }
        RectF area = bounds != null ? bounds : new RectF(0, 0, getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        // The smaller ratio makes both sides fit, and this can also enlarge small pictures.
        // Example: area 1000x800, share 0.6 and a 2000x1000 bitmap give min(600/2000, 480/1000) =
        // 0.3, so the layer is 600x300.
        float scale = Math.min(area.width() * share / bitmap.getWidth(), area.height() * share / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        // Each further picture moves 5% of the shorter area side right and down: order 2 in a
        // 1000x800 area gives 80 px.
        float step = Math.min(area.width(), area.height()) * 0.05f * order;
        RectF rect = new RectF(0, 0, w, h);
        rect.offsetTo(area.centerX() - w / 2f + step, area.centerY() - h / 2f + step);
        BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
        sticker.setRotatable(true);
        sticker.fitToRect(getResources(), rect);
        stickerView.addImage(sticker);
        addedItems.add(sticker);
        // Each call selects its sticker, so the last picture that loaded ends up selected.
        EditSession.getInstance().setSelectedItem(sticker);
    }

    private static Bitmap decode(String path, int maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size; an unreadable file leaves outWidth or outHeight at
        // zero or below, and the picture is skipped.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // The sample size doubles while the halved long side still reaches maxSize (integer
        // division). Example: a long side of 4000 with a max of 1000 gives 2000 ≥ 1000 → 2, then
        // 1000 ≥ 1000 → 4, then 500 stops, so the picture decodes 1000 px long.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        // The decoded picture is copied into a mutable ARGB_8888 bitmap.
        return decoded == null ? null : decoded.copy(Bitmap.Config.ARGB_8888, true);
    }

    private void onClickDone() {
        // If no picture loaded, Done leaves the session flags as they were.
        if (!addedItems.isEmpty()) {
            EditSession.getInstance().setModified(true);
            EditSession.getInstance().setReady(true);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The selection is cleared when it pointed at a removed layer, so it never refers to an
        // item that left the list.
        EditSession.getInstance().getItems().removeAll(addedItems);
        if (addedItems.contains(EditSession.getInstance().getSelectedItem())) {
            EditSession.getInstance().setSelectedItem(null);
        }
        addedItems.clear();
        super.onBackPressed();
    }
}
