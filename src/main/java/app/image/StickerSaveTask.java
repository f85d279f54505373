/*
 * Builds a sticker pack on disk in the background. Each source path is decoded, fitted into
 * 512x512, centered on a transparent 512x512 canvas and written as a numbered WebP in a folder
 * named after the pack. The tray image is then fitted and centered at 96x96 and saved as a PNG.
 * Finally the pack info loaded from PackInfoStore is turned into JSON and written to
 * contents.json. The progress dialog requires the Context to be an Activity.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.cutstickers.bean.PackInfo;
import com.km.cutpaste.util.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.bitmap.BitmapUtils;
import app.ui.ProcessDialog;
import segmentation.StoragePaths;
import sticker.ImageScaler;
import stickerpack.PackInfoStore;

public class StickerSaveTask extends AsyncTask<Void, Void, Void> {
    public interface ImageSavedListener {
        void onSaved(File file);
    }
    private Context context;
    private ProcessDialog progressDialog;
    private File savedFile;
    private ImageSavedListener listener;
    private ArrayList<String> paths;
    private String packName;
    private String trayPath;
    /**
     * trayPath and each entry in paths must be decodable image files.
     */
    public StickerSaveTask(Context context, ImageSavedListener listener, ArrayList<String> paths, String packName, String trayPath) {
        this.context = context;
        this.listener = listener;
        this.paths = paths;
        this.packName = packName;
        this.trayPath = trayPath;
    }
    /**
     * Numbers the new file one past the highest index among the .webp files already in the pack
     * folder, so repeated runs add files rather than overwrite them. The index argument is not
     * used in the name. Example: with pack "fun" holding fun0.webp and fun3.webp, the name
     * "fun3.webp" yields substring(3, 4) = "3", and the new file is fun4.webp. Every .webp in the
     * folder must be named as the pack name followed by a number for parseInt to succeed.
     */
    private boolean saveStickerWebp(Bitmap bitmap, final int index) {
        int stickerSize  = 512;
        Bitmap bitmapSticker = Bitmap.createBitmap(stickerSize, stickerSize, Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapSticker);
        canvasResult.drawColor(Color.TRANSPARENT);
        // The offsets use integer division. A 512x300 fitted bitmap lands at (0, 106), leaving
        // transparent bands above and below.
        canvasResult.drawBitmap(bitmap, bitmapSticker.getWidth()/2 - bitmap.getWidth()/2,
                                        bitmapSticker.getHeight()/2 - bitmap.getHeight()/2, null);
        File dir = new File(StoragePaths.create(context).stickerPackDir);
        dir.mkdirs();
        File destDir = new File(dir, packName);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        File[] filesInDestDir = destDir.listFiles();
        int imageIndex = 0;
        for(File file: filesInDestDir) {
            if (file.getName().endsWith(".webp")) {
                String imgName = file.getName();
                int fileIndex = Integer.parseInt(imgName.substring(packName.length(), imgName.length() - 5));
                if (fileIndex >= imageIndex) {
                    imageIndex = fileIndex + 1;
                }
            }
        }
        String fileName = packName + imageIndex + ".webp";
        // savedFile is overwritten on each call, so it always points at the most recent file
        // written.
        savedFile = new File(destDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(savedFile)) {
            bitmapSticker.compress(Bitmap.CompressFormat.WEBP, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The fitted input bitmap is recycled once drawn, so callers must not use it afterwards.
        bitmap.recycle();
        return false;
    }
    /**
     * The tray file name depends only on the pack name, so a rerun replaces the previous tray
     * image instead of numbering a new one.
     */
    private boolean saveTrayIcon(Bitmap bitmap) {
        Bitmap bitmapTraySticker = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapTraySticker);
        canvasResult.drawColor(Color.TRANSPARENT);
        canvasResult.drawBitmap(bitmap, bitmapTraySticker.getWidth()/2 - bitmap.getWidth()/2,
                                        bitmapTraySticker.getHeight()/2 - bitmap.getHeight()/2, null);
        File dir = new File(StoragePaths.create(context).stickerPackDir);
        dir.mkdirs();
        File destDir = new File(dir, packName);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        String fileName = "tray_" + packName + ".png";
        savedFile = new File(destDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(savedFile)) {
            // PNG is lossless, so the quality value has no effect here.
            bitmapTraySticker.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        bitmap.recycle();
        return false;
    }
    /**
     * Rebuilds contents.json from the pack info currently stored by PackInfoStore. It is static
     * and needs only a Context. Write failures are recorded, not thrown.
     */
    public static void saveContents(Context context) {
        PackInfo packInfo = PackInfoStore.load(context);
        String contents = PackInfoStore.toJson(packInfo);
        try {
            writeContentsFile(context, contents);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    private static void writeContentsFile(Context context, String content) throws IOException {
        File dir = new File(StoragePaths.create(context).contentFileDir);
        dir.mkdirs();
        File fileContent = new File(dir, "contents.json");
        FileOutputStream fos = new FileOutputStream(fileContent);
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(content.getBytes());
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            fos.close();
        }
    }
    @Override
    protected Void doInBackground(Void... v) {
        // Stickers are written in the order of paths. Their file numbers come from the folder
        // contents, not from i.
        for(int i = 0; i < paths.size(); i++) {
            Bitmap image = BitmapUtils.decodeBitmapFile(paths.get(i));
            Bitmap bitmap = ImageScaler.scaleBitmap(image, 512, 512, ImageScaler.ScaleMode.FIT);
            saveStickerWebp(bitmap, i);
        }
        Bitmap trayIcon = BitmapUtils.decodeBitmapFile(trayPath);
        Bitmap trayBitmap = ImageScaler.scaleBitmap(trayIcon, 96, 96, ImageScaler.ScaleMode.FIT);
        saveTrayIcon(trayBitmap);
        // contents.json is written after all images, from the pack info as stored at that moment.
        // That info is read from PackInfoStore and is not changed by this task.
        saveContents(context);
        return null;
    }
    @Override
    protected void onPostExecute(Void x) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            // At this point savedFile is the tray icon, because saveTrayIcon runs after the
            // stickers.
            listener.onSaved(savedFile);
        }
        super.onPostExecute(x);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProcessDialog((Activity) context);
        progressDialog.setMessage(context.getString(R.string.save_progress_msg));
        super.onPreExecute();
    }
}
